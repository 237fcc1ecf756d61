/*
 * Robolectric tests of the distance results: driving and air distances in km and miles, the toasts
 * for missing input and unknown places, the suggestion search after a typing pause, and the map
 * and Google Maps views of a calculated pair. Geocoding by name and by location answers from
 * ShadowInstantGeocoder's lists. Web requests go to the address startMain sets.
 */
package at.torratec.citydistance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

public class DistanceTest extends TestSupport {

	@Test
	public void drivingDistanceFollowsTheRouteInKmAndMiles() throws Exception {
		MainActivity activity = startMain();
		calculate(activity, "Wien", "Salzburg, Austria");
		// The expected text has the form getDrivingDistanceAndTimeFromApi builds: one decimal and
		// the unit, then hours and minutes.
		assertEquals("322.0 km (3 h 35 min)", activity.txtResult.getText().toString());
		assertEquals(View.VISIBLE, activity.resultButtons.getVisibility());

		activity.radMiles.performClick();
		// After the switch to miles the next result is in miles; 45 minutes alone has no hour
		// part.
		calculate(activity, "Wien", "Eisenstadt");
		assertEquals("37.3 mi (45 min)", activity.txtResult.getText().toString());
	}

	@Test
	public void airDistanceInMilesFromHomeWithNoFieldFocused() throws Exception {
		MainActivity activity = startMain();
		activity.radAir.performClick();
		activity.radMiles.performClick();
		GlobalSettings.setStringPref("homelocation", "Graz", activity);
		activity.ediFrom.setText("Wien");
		activity.findViewById(R.id.butGetHomeTo).performClick();
		activity.findViewById(R.id.butCalculate).performClick();
		// The To field was filled by the home button and From by setText, not through calculate,
		// so the test waits on the progress dialog itself.
		waitFor(() -> !activity.getAddressPD.isShowing());
		assertEquals("89.9 mi", activity.txtResult.getText().toString());
	}

	@Test
	public void missingInputAndUnknownPlaceToast() throws Exception {
		MainActivity activity = startMain();
		calculate(activity, "Wien", "");
		assertEquals("Input missing!", ShadowToast.getTextOfLatestToast());

		// A successful calculation first makes the result buttons visible, so the later check
		// shows that a failed one hides them again.
		calculate(activity, "Wien", "Graz");
		calculate(activity, "Wien", "Atlantis");
		assertEquals("Distance couldn't be retrieved", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.resultButtons.getVisibility());
	}

	@Test
	public void typingPauseFillsSuggestionsAndClearingCancelsTheSearch() throws Exception {
		// The library and the geocoder lists are static and outlive a test, so they are cleared
		// before and after it.
		GlobalSettings.autoCompleteLibrary.clear();
		ShadowInstantGeocoder.byName.add(address("Graz, Austria"));
		try {
			final MainActivity activity = startMain();
			type(activity.ediTo, "Gra");
			waitFor(() -> activity.ediTo.isPopupShowing());
			assertEquals(1, activity.ediTo.getAdapter().getCount());
			assertEquals("Graz, Austria", activity.ediTo.getAdapter().getItem(0));
			assertEquals(View.GONE, activity.progEdiTo.getVisibility());

			// Wien is put first, so any search that ran would add it. Clearing the field and then
			// sleeping past afterInputTimerTaskWaitTime shows that no search ran.
			ShadowInstantGeocoder.byName.add(0, address("Wien, Austria"));
			type(activity.ediFrom, "Wie");
			activity.ediFrom.setText("");
			Thread.sleep(activity.afterInputTimerTaskWaitTime + 500);
			idle();
			assertFalse(GlobalSettings.autoCompleteLibrary.contains("Wien, Austria"));
		} finally {
			ShadowInstantGeocoder.byName.clear();
		}
	}

	@Test
	public void airLineMapAndGoogleMapsShowBothPlaces() throws Exception {
		MainActivity activity = startMain();
		calculate(activity, "Wien", "Graz");
		activity.findViewById(R.id.butViewAirLine).performClick();
		AirLineMapActivity screen = Robolectric.buildActivity(AirLineMapActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

		GoogleMap map = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(48.2082, map.markers.get(0).getPosition().latitude, 0);
		assertEquals(15.4395, map.markers.get(1).getPosition().longitude, 0);
		PolylineOptions line = map.polylines.get(0);
		assertTrue(line.isGeodesic());
		assertEquals(Arrays.asList(map.markers.get(0).getPosition(), map.markers.get(1).getPosition()), line.getPoints());
		// The camera bounds span both places: the southwest corner takes Graz's lower latitude,
		// the northeast corner Wien's greater longitude.
		assertEquals(47.0707, map.camera.southwest.latitude, 0);
		assertEquals(16.3738, map.camera.northeast.longitude, 0);

		activity.butViewInGoogleMaps.performClick();
		// Without the Google Maps package only a toast appears; once it is installed, the intent
		// targets that package with both coordinate pairs.
		assertEquals("Seems that Google Maps isn't installed", ShadowToast.getTextOfLatestToast());

		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(activity.getPackageManager()).installPackage(maps);
		activity.butViewInGoogleMaps.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", intent.getComponent().getPackageName());
		assertEquals("http://maps.google.com/maps?saddr=48.2082,16.3738&daddr=47.0707,15.4395", intent.getDataString());
	}

	private static Address address(String line) {
		Address address = new Address(Locale.GERMANY);
		address.setAddressLine(0, line);
		return address;
	}
}
