package com.soldario.gps.test.utilities;

/**
 * Conversion of latitude and longitude to UTM.
 */
public class CoordinateConversion {

	public String latLon2UTM(int latitudeE6, int longitudeE6) {
		return "";
	}
}
