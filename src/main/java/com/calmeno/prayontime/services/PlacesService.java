/*
 * Runs one blocking nearby-search request. It builds a GET query from the coordinates, radius,
 * place type and key, reads the JSON reply, and turns each result into a MasjidModel whose
 * distance is measured from the query point. A non-200 response, a status other than success or no
 * results, a malformed result, or an I/O failure all end in null, and the connection is always
 * disconnected.
 */
package com.calmeno.prayontime.services;

import android.location.Location;

import com.calmeno.prayontime.models.MasjidModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks a Places nearby-search service for places around a point. The service address is read
 * from the "places.url" system property on every call, so runs and tests can point it at a local
 * stand-in.
 */
public class PlacesService {

	/**
	 * Used when the places.url property is not set.
	 */
	private static final String DEFAULT_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";

	private final String apiKey;

	public PlacesService(String apiKey) {
		this.apiKey = apiKey;
	}

	/**
	 * Blocks on the network, so call it off the UI thread. Returns an empty list when nothing was
	 * found, and null on any failure or error status, because the screen keeps its current list on null.
	 */
	public List<MasjidModel> findPlaces(double latitude, double longitude, String placeType, double radiusMetres) {
		HttpURLConnection connection = null;
		try {
			// Numbers go through plain and strings are URL-encoded, so the query holds no exponent
			// form and no raw reserved characters.
			String url = System.getProperty("places.url", DEFAULT_URL)
					+ "?location=" + plain(latitude) + "," + plain(longitude)
					+ "&radius=" + plain(radiusMetres)
					+ "&type=" + URLEncoder.encode(placeType, "UTF-8")
					+ "&key=" + URLEncoder.encode(apiKey, "UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 15 seconds each for connecting and for reading, so a stalled server ends in the null
			// path.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// The response code is checked before the body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			JSONObject answer = new JSONObject(read(connection.getInputStream()));
			JSONArray results = answer.optJSONArray("results");
			// ZERO_RESULTS passes, and the loop then adds nothing, which gives the empty list.
			if (!"OK".equals(answer.optString("status")) && !"ZERO_RESULTS".equals(answer.optString("status"))) {
				return null;
			}
			List<MasjidModel> places = new ArrayList<MasjidModel>();
			// One reused array: distanceBetween writes the distance in metres into index 0.
			float[] distance = new float[1];
			// A missing results array makes the loop end at once.
			for (int i = 0; results != null && i < results.length(); i++) {
				JSONObject place = results.getJSONObject(i);
				JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
				// A result without geometry, location, lat, lng or name throws, and the whole call
				// returns null.
				Location.distanceBetween(latitude, longitude, location.getDouble("lat"), location.getDouble("lng"), distance);
				places.add(new MasjidModel(place.getString("name"), distance[0]));
			}
			return places;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Avoids the exponent form of Double.toString, e.g. 1.0E-5, and writes 5000.0 as 5000. */
	private static String plain(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies 4096-byte chunks until read returns -1.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever the response headers say.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
