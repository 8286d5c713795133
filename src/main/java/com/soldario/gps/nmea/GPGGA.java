package com.soldario.gps.nmea;

/**
 * NMEA GGA sentence (fix data):
 * $GPGGA,time,lat,N/S,lon,E/W,quality,satellites,hdop,altitude,M,geoid separation,M,age,station*cs
 * It is valid when it is a $GPGGA sentence with a fix (quality above 0) and a geoid separation.
 */
public class GPGGA {
	private static final String HEADER = "$GPGGA";
	private static final int FIELD_QUALITY = 6;
	private static final int FIELD_GEOID_SEPARATION = 11;

	private boolean valid = false;
	private double geoidCorrection = 0;

	public GPGGA(String nmea) {
		if (nmea == null)
			return;
		// the checksum follows '*' and is not a field
		String sentence = nmea.trim();
		int star = sentence.indexOf('*');
		if (star >= 0)
			sentence = sentence.substring(0, star);
		String[] fields = sentence.split(",", -1);
		if (!HEADER.equals(fields[0]) || fields.length <= FIELD_GEOID_SEPARATION)
			return;
		try {
			int quality = Integer.parseInt(fields[FIELD_QUALITY]);
			geoidCorrection = Double.parseDouble(fields[FIELD_GEOID_SEPARATION]);
			valid = quality > 0;
		} catch (NumberFormatException e) {
			valid = false;
		}
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Geoid separation in metres: the height of the geoid above the WGS84 ellipsoid.
	 */
	public double getGeoidCorrection() {
		return geoidCorrection;
	}
}
