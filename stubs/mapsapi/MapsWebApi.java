// Replacement for Google's web geocoding and directions APIs, which can't be reached here: an HTTP
// server on 127.0.0.1 (free port) that answers the app's two requests in the APIs' JSON shape from
// the places and roads in austria.tsv beside it, routing by shortest path. Used by the start and tests.
package mapsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Answers geocoding and directions requests in the Google web APIs' JSON shape from a local server
 * that start() builds once from the place and road table; its replies carry only a location, or a
 * distance and duration.
 */
public class MapsWebApi {
	private static final Map<String, double[]> places = new HashMap<>();
	private static final Map<String, Map<String, long[]>> roads = new HashMap<>();
	private static String baseAddress;

	/** Starts the server once and returns its base address, such as http://127.0.0.1:40123/ */
	public static synchronized String start() throws IOException {
		if (baseAddress != null) {
			return baseAddress;
		}
		for (String line : Files.readAllLines(Paths.get("stubs/mapsapi/austria.tsv"), StandardCharsets.UTF_8)) {
			String[] f = line.toLowerCase().split("\t");
			if (f[0].equals("place")) {
				places.put(f[1], new double[] { Double.parseDouble(f[2]), Double.parseDouble(f[3]) });
			} else if (f[0].equals("road")) {
				long[] length = { Long.parseLong(f[3]), Long.parseLong(f[4]) };
				roads.computeIfAbsent(f[1], k -> new HashMap<>()).put(f[2], length);
				roads.computeIfAbsent(f[2], k -> new HashMap<>()).put(f[1], length);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/geocode/json", exchange -> {
			// Only the text before the first comma is matched, lowercased and exactly; Google's
			// geocoder reads the whole address.
			double[] place = places.get(query(exchange).get("address").split(",")[0].trim().toLowerCase());
			answer(exchange, place == null ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"
					: "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":" + place[0] + ",\"lng\":" + place[1] + "}}}]}");
		});
		server.createContext("/directions/json", exchange -> {
			Map<String, String> query = query(exchange);
			// Both ends must be "lat,lng" and snap to the nearest table place; Google's Directions
			// API also takes addresses.
			long[] route = route(nearest(query.get("origin")), nearest(query.get("destination")));
			answer(exchange, route == null ? "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}"
					: "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"distance\":{\"value\":" + route[0] + "},\"duration\":{\"value\":" + route[1] + "}}]}]}");
		});
		server.start();
		baseAddress = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return baseAddress;
	}

	/** The table's place nearest to "lat,lng". */
	private static String nearest(String latLng) {
		String[] parts = latLng.split(",");
		double lat = Double.parseDouble(parts[0]), lng = Double.parseDouble(parts[1]), best = Double.MAX_VALUE;
		String nearest = null;
		for (Map.Entry<String, double[]> place : places.entrySet()) {
			double dLat = place.getValue()[0] - lat, dLng = (place.getValue()[1] - lng) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				nearest = place.getKey();
			}
		}
		return nearest;
	}

	/** Dijkstra by metres: {metres, seconds} of the shortest road path, or null when there is none. */
	private static long[] route(String from, String to) {
		Map<String, long[]> reached = new HashMap<>();
		Set<String> settled = new HashSet<>();
		reached.put(from, new long[] { 0, 0 });
		while (true) {
			String next = null;
			for (String place : reached.keySet()) {
				if (!settled.contains(place) && (next == null || reached.get(place)[0] < reached.get(next)[0])) {
					next = place;
				}
			}
			if (next == null || next.equals(to)) {
				return next == null ? null : reached.get(next);
			}
			settled.add(next);
			long[] here = reached.get(next);
			for (Map.Entry<String, long[]> road : roads.getOrDefault(next, Map.of()).entrySet()) {
				long[] known = reached.get(road.getKey());
				if (known == null || here[0] + road.getValue()[0] < known[0]) {
					reached.put(road.getKey(), new long[] { here[0] + road.getValue()[0], here[1] + road.getValue()[1] });
				}
			}
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
		}
		return query;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
