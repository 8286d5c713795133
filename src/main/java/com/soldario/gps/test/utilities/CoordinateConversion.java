package com.soldario.gps.test.utilities;

/**
 * Conversion of latitude and longitude to UTM.
 */
public class CoordinateConversion {
	// WGS84 ellipsoid and the UTM scale on the central meridian
	private static final double A = 6378137.0;
	private static final double F = 1 / 298.257223563;
	private static final double K0 = 0.9996;
	private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";

	/**
	 * Zone, latitude band, easting and northing in metres, e.g. 45°N 9°E gives "32T 500000 4982950".
	 * The southern hemisphere adds the false northing of 10000 km.
	 */
	public String latLon2UTM(int latitudeE6, int longitudeE6) {
		double lat = latitudeE6 / 1E6;
		// +180° is the meridian of -180°, where zone 1 starts.
		double lon = longitudeE6 == 180000000 ? -180 : longitudeE6 / 1E6;
		int zone = (int) Math.floor((lon + 180) / 6) % 60 + 1;
		// Norway and Svalbard take the zones of their exceptions.
		if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12) {
			zone = 32;
		} else if (lat >= 72 && lat < 84 && lon >= 0 && lon < 42) {
			zone = lon < 9 ? 31 : lon < 21 ? 33 : lon < 33 ? 35 : 37;
		}
		// Band X spans 72° to 84°, so the index is held at 19 there.
		char band = BANDS.charAt(Math.max(0, Math.min(19, (int) Math.floor((lat + 80) / 8))));

		// Transverse Mercator series (Snyder, Map Projections, USGS 1987)
		double e2 = F * (2 - F);
		double ep2 = e2 / (1 - e2);
		double phi = Math.toRadians(lat);
		double sin = Math.sin(phi);
		double cos = Math.cos(phi);
		double tan = Math.tan(phi);
		double n = A / Math.sqrt(1 - e2 * sin * sin);
		double t = tan * tan;
		double c = ep2 * cos * cos;
		double a = cos * Math.toRadians(lon - (zone * 6 - 183));
		double m = A * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi
				- (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * phi)
				+ (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * phi)
				- (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * phi));
		double easting = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(a, 5) / 120) + 500000;
		double northing = K0 * (m + n * tan * (a * a / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(a, 6) / 720));
		if (lat < 0) {
			northing += 10000000;
		}
		return zone + "" + band + " " + (long) easting + " " + (long) northing;
	}
}
