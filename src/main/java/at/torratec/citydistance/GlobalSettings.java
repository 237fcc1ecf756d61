package at.torratec.citydistance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Shared state and helpers: the preferences, the suggestion list that all autocomplete fields
 * share, and the calls to the web geocoding and directions APIs.
 */
public class GlobalSettings {

	/**
	 * The number of results asked of the geocoder for each search.
	 */
	private static final int MAX_SUGGESTIONS = 5;

	/** Base address of the web APIs; the start and the tests point it at a replacement. */
	public static String webApiBase = "https://maps.googleapis.com/maps/api/";

	/** Suggestions shown by every AutoCompleteAdapter. */
	public static final List<String> autoCompleteLibrary = new ArrayList<String>();

	/**
	 * AppRater keeps its counters in a file of its own, so they share no keys with these.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static int getIntPref(String key, int defValue, Context context) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setIntPref(String key, int value, Context context) {
		// commit writes before returning, so a read right after sees the value.
		prefs(context).edit().putInt(key, value).commit();
	}

	public static String getStringPref(String key, String defValue, Context context) {
		return prefs(context).getString(key, defValue);
	}

	public static void setStringPref(String key, String value, Context context) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** Runs on a worker thread: the geocoder's addresses for text become the field's suggestions. */
	public static void doAutoCompleteSearch(Activity activity, final AutoCompleteTextView view, final AutoCompleteAdapter adapter,
			final ProgressBar prog, Geocoder geo, String text) {
		// Callers run this off the UI thread because getFromLocationName blocks. Views are touched
		// only through runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				prog.setVisibility(View.VISIBLE);
			}
		});
		final List<String> found = new ArrayList<String>();
		try {
			for (Address address : geo.getFromLocationName(text, MAX_SUGGESTIONS)) {
				// An address without lines (maximum index -1) falls back to its feature name.
				found.add(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// clear and addAll keep the same list object that every AutoCompleteAdapter holds.
				// It changes only on the UI thread, where the adapters read it.
				autoCompleteLibrary.clear();
				autoCompleteLibrary.addAll(found);
				adapter.notifyDataSetChanged();
				if (!found.isEmpty()) {
					view.showDropDown();
				}
				prog.setVisibility(View.GONE);
			}
		});
	}

	/** Geocodes place with the web API: an empty list when nothing is found, null when the call fails. */
	public static List<Address> getLatLonFromWebApi(String place) {
		try {
			// Encoding keeps spaces, commas and non-ASCII letters of the place intact in the
			// query.
			JSONArray results = getJson("geocode/json?address=" + URLEncoder.encode(place, "UTF-8") + "&sensor=false")
					.getJSONArray("results");
			List<Address> addresses = new ArrayList<Address>();
			// Each result becomes an Address with only its latitude and longitude set.
			for (int i = 0; i < results.length(); i++) {
				JSONObject location = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
				Address address = new Address(Locale.getDefault());
				address.setLatitude(location.getDouble("lat"));
				address.setLongitude(location.getDouble("lng"));
				addresses.add(address);
			}
			return addresses;
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Driving distance and time from the web API, such as "295.3 km (2 h 55 min)"; null without a route. */
	public static String getDrivingDistanceAndTimeFromApi(Location from, Location to, Boolean inKM) {
		try {
			JSONArray routes = getJson("directions/json?origin=" + from.getLatitude() + "," + from.getLongitude()
					+ "&destination=" + to.getLatitude() + "," + to.getLongitude() + "&sensor=false").getJSONArray("routes");
			if (routes.length() == 0) {
				return null;
			}
			// Without waypoints the first leg of the first route covers the whole trip.
			JSONObject leg = routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0);
			double metres = leg.getJSONObject("distance").getDouble("value");
			// The API gives metres and seconds. For example, 10,500 s rounds to 175 min, printed
			// as "2 h 55 min".
			long minutes = Math.round(leg.getJSONObject("duration").getDouble("value") / 60);
			// Formatted as MainActivity.calculateDistance formats the air distance.
			String distance = new DecimalFormat("#.0").format(inKM ? metres / 1000 : metres * 0.00062137119).replace(",", ".")
					+ (inKM ? " km" : " mi");
			// The comma is replaced so the decimal point is the same in every locale. Below 60
			// minutes the hour part is left out: 45 gives "45 min".
			return distance + " (" + (minutes >= 60 ? minutes / 60 + " h " : "") + minutes % 60 + " min)";
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static JSONObject getJson(String request) throws IOException, JSONException {
		// The "\\A" delimiter makes the whole response one token, so next() reads all of it.
		Scanner scanner = new Scanner(new URL(webApiBase + request).openStream(), "UTF-8").useDelimiter("\\A");
		try {
			return new JSONObject(scanner.next());
		} finally {
			// Closing the scanner also closes the URL's stream.
			scanner.close();
		}
	}
}
