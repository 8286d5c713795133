/*
 * Stand-in for a Nominatim-style reverse-geocoding web service (the real one can't be had here),
 * for MyGeocoder. It answers GET /reverse?format=json&lat=..&lon=.. with the nearest place of its
 * small table by great-circle (haversine) distance, as {"lat":..,"lon":..,"display_name":"..."}.
 * Start it on a port (here 8080), then point the app at it:
 *     mvn -q compile && java -cp target/classes geocoder.GeocoderServer 8080
 *     mvn -q test -Dtest=Start -Dgpstest.geocoder.url=http://localhost:8080
 */
package geocoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GeocoderServer {
	private static final double EARTH_RADIUS_KM = 6371.0;

	// latitude, longitude, address
	private static final Object[][] PLACES = {
		{ 48.8566, 2.3522, "Place de l'Hotel de Ville, 75004 Paris, France" },
		{ 51.5080, -0.1281, "Trafalgar Square, London WC2N 5DN, United Kingdom" },
		{ 40.7580, -73.9855, "Times Square, New York, NY 10036, United States" },
		{ 35.6595, 139.7005, "Shibuya Crossing, Shibuya, Tokyo 150-0043, Japan" },
		{ -33.8568, 151.2153, "Bennelong Point, Sydney NSW 2000, Australia" },
		{ -22.9711, -43.1822, "Avenida Atlantica, Copacabana, Rio de Janeiro, Brazil" },
	};

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/reverse", GeocoderServer::reverse);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	private static void reverse(HttpExchange exchange) throws IOException {
		String json;
		int status = HttpURLConnection.HTTP_OK;
		try {
			double lat = Double.parseDouble(param(exchange, "lat"));
			double lon = Double.parseDouble(param(exchange, "lon"));
			Object[] nearest = PLACES[0];
			for (Object[] place : PLACES) {
				if (distance(lat, lon, place) < distance(lat, lon, nearest)) {
					nearest = place;
				}
			}
			json = "{\"lat\":" + nearest[0] + ",\"lon\":" + nearest[1] + ",\"display_name\":\"" + nearest[2] + "\"}";
		} catch (RuntimeException e) {
			status = HttpURLConnection.HTTP_BAD_REQUEST;
			json = "{\"error\":\"lat and lon are needed\"}";
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String param(HttpExchange exchange, String name) {
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	// Haversine distance in km from the point to the place.
	private static double distance(double lat, double lon, Object[] place) {
		double dLat = Math.toRadians((Double) place[0] - lat);
		double dLon = Math.toRadians((Double) place[1] - lon);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians((Double) place[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
	}
}
