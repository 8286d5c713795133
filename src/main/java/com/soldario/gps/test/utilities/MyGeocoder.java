package com.soldario.gps.test.utilities;

/**
 * Reverse geocoding: the address lines of a point.
 */
public class MyGeocoder {

	public String[] getFromLocation(float latitude, float longitude) {
		return new String[0];
	}
}
