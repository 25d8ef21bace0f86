// Stand-in for the public Google Places nearby-search service (nearbysearch/json), on 127.0.0.1 only.
package places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers nearby searches from a data file instead of Google, so runs and tests need no network
 * or key. Each line of the file is "name#type#lat#lng"; blank lines and lines starting with # are
 * skipped. The key parameter is ignored, and a missing type matches every place.
 */
public final class PlacesStubServer {

	public static final String PATH = "/maps/api/place/nearbysearch/json";
	private static final double EARTH_RADIUS_METRES = 6371008.8;

	private record Place(String name, String type, double lat, double lng) {
	}

	private PlacesStubServer() {
	}

	/** Port 0 picks a free port; read it back from getAddress().getPort(), stop with stop(0). */
	public static HttpServer start(int port, Path dataFile) throws IOException {
		List<Place> places = load(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, exchange -> {
			try (exchange) {
				handle(exchange, places);
			}
		});
		server.start();
		return server;
	}

	/** Arguments: dataFile [port, default 8089]. Prints the URL to pass as -Dplaces.url. */
	public static void main(String[] args) throws IOException {
		if (args.length < 1 || args.length > 2) {
			System.err.println("usage: PlacesStubServer dataFile [port]");
			System.exit(2);
		}
		HttpServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 8089, Path.of(args[0]));
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + PATH);
	}

	/** The name is everything before the last three #, so a name may itself contain #. */
	private static List<Place> load(Path dataFile) throws IOException {
		List<Place> places = new ArrayList<>();
		List<String> lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			int c = line.lastIndexOf('#');
			int b = c > 0 ? line.lastIndexOf('#', c - 1) : -1;
			int a = b > 0 ? line.lastIndexOf('#', b - 1) : -1;
			try {
				if (a <= 0) {
					throw new IllegalArgumentException("expected name#type#lat#lng");
				}
				double lat = Double.parseDouble(line.substring(b + 1, c).trim());
				double lng = Double.parseDouble(line.substring(c + 1).trim());
				if (!validPoint(lat, lng)) {
					throw new IllegalArgumentException("coordinates out of range");
				}
				places.add(new Place(line.substring(0, a).trim(), line.substring(a + 1, b).trim(), lat, lng));
			} catch (IllegalArgumentException e) {
				throw new IOException(dataFile + ":" + (i + 1) + ": " + e.getMessage(), e);
			}
		}
		return List.copyOf(places);
	}

	private static void handle(HttpExchange exchange, List<Place> places) throws IOException {
		if (!PATH.equals(exchange.getRequestURI().getPath())) {
			send(exchange, 404, "{\"status\":\"NOT_FOUND\",\"results\":[]}");
			return;
		}
		if (!"GET".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Allow", "GET");
			send(exchange, 405, "{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
			return;
		}
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		double lat, lng, radius;
		try {
			String[] location = query.getOrDefault("location", "").split(",", -1);
			if (location.length != 2) {
				throw new IllegalArgumentException("location");
			}
			lat = Double.parseDouble(location[0].trim());
			lng = Double.parseDouble(location[1].trim());
			radius = Double.parseDouble(query.getOrDefault("radius", "").trim());
		} catch (RuntimeException e) {
			lat = lng = radius = Double.NaN;
		}
		// Radius has no upper bound here, while the public service's maximum radius is 50000
		// metres.
		if (!validPoint(lat, lng) || !(radius > 0) || Double.isInfinite(radius)) {
			// Answers with HTTP 400, where the public service sends INVALID_REQUEST in the body
			// with HTTP 200.
			send(exchange, 400, "{\"status\":\"INVALID_REQUEST\",\"error_message\":"
					+ quote("location must be lat,lng and radius a positive number of metres") + ",\"results\":[]}");
			return;
		}
		String type = query.get("type");
		StringBuilder results = new StringBuilder();
		// Every match is returned in file order on one page, while the public service ranks
		// results and pages them 20 at a time with next_page_token.
		for (Place place : places) {
			if ((type == null || type.isEmpty() || type.equals(place.type()))
					&& distance(lat, lng, place.lat(), place.lng()) <= radius) {
				// Each result carries only name and geometry.location; public results also carry
				// fields such as place_id, types and vicinity.
				results.append(results.length() == 0 ? "" : ",")
						.append("{\"name\":").append(quote(place.name()))
						.append(",\"geometry\":{\"location\":{\"lat\":").append(place.lat())
						.append(",\"lng\":").append(place.lng()).append("}}}");
			}
		}
		String status = results.length() == 0 ? "ZERO_RESULTS" : "OK";
		send(exchange, 200, "{\"status\":\"" + status + "\",\"results\":[" + results + "]}");
	}

	/** Later repeats of a parameter win; "+" and %XX are decoded as in a form query. */
	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
				} catch (IllegalArgumentException e) {
					// A malformed %XX leaves the parameter out, so a broken location reads as missing.
				}
			}
		}
		return query;
	}

	private static boolean validPoint(double lat, double lng) {
		return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
	}

	/** Haversine great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char ch : text.toCharArray()) {
			switch (ch) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				default:
					if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
						out.append(String.format("\\u%04x", (int) ch));
					} else {
						out.append(ch);
					}
			}
		}
		return out.append('"').toString();
	}

	private static void send(HttpExchange exchange, int code, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
