package com.soldario.gps.test.utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Reverse geocoding: the address lines of a point. It asks a Nominatim-style web service,
 * GET {base}/reverse?format=json&lat=..&lon=.., whose JSON answer carries the address as
 * "display_name" ("line, line, ..."). The base address is the system property
 * gpstest.geocoder.url (stubs/geocoder/GeocoderServer.java answers the same requests).
 */
public class MyGeocoder {

	public static final String URL_PROPERTY = "gpstest.geocoder.url";

	public String[] getFromLocation(float latitude, float longitude) {
		String base = System.getProperty(URL_PROPERTY, "https://nominatim.openstreetmap.org");
		try {
			URL url = new URL(String.format(Locale.US, "%s/reverse?format=json&lat=%.6f&lon=%.6f", base, latitude, longitude));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("User-Agent", "GPS Test");
			StringBuilder body = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				body.append(line);
			}
			reader.close();
			connection.disconnect();
			return new JSONObject(body.toString()).getString("display_name").split(", ");
		} catch (Exception e) {
			// No service, an error answer or no address for the point: no lines.
			return new String[0];
		}
	}
}
