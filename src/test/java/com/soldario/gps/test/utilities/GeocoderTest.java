package com.soldario.gps.test.utilities;

import static org.junit.Assert.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import geocoder.GeocoderServer;

import org.junit.Test;

public class GeocoderTest {

	@Test
	public void geoCodingAsksTheServiceForTheNearestPlace() throws Exception {
		HttpServer server = GeocoderServer.start(0);
		System.setProperty(MyGeocoder.URL_PROPERTY, "http://localhost:" + server.getAddress().getPort());
		try {
			assertArrayEquals(new String[] { "Place de l'Hotel de Ville", "75004 Paris", "France" },
					Util.geoCoding(null, 48.85f, 2.34f));
			// Niue, by the E6 form: over the date line Sydney is nearest (New York on a flat lat/lon plane).
			assertArrayEquals(new String[] { "Bennelong Point", "Sydney NSW 2000", "Australia" },
					Util.geoCoding(null, -19050000, -169870000));
		} finally {
			server.stop(0);
		}
		assertArrayEquals(new String[0], Util.geoCoding(null, 48.85f, 2.34f));
		System.clearProperty(MyGeocoder.URL_PROPERTY);
	}
}
