package at.torratec.citydistance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mapsapi.MapsWebApi;

/** Base of the tests: Robolectric with a device geocoder that answers at once, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowInstantGeocoder.class)
public abstract class TestSupport {

	/** The device geocoder answering from these lists; Robolectric's has no backend for names. */
	@Implements(Geocoder.class)
	public static class ShadowInstantGeocoder {
		static final List<Address> byName = new ArrayList<Address>();
		static final List<Address> byLocation = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			// Returns the whole list whatever the query or maxResults. Tests that fill a list must
			// clear it again.
			return byName;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return byLocation;
		}
	}

	/** Starts the app with its web API setting pointed at the replacement. */
	static MainActivity startMain() throws Exception {
		// Set before the activity is built, so its first requests already go to the replacement.
		GlobalSettings.webApiBase = MapsWebApi.start();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle() {
		// Runs the tasks posted to the main looper that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper while worker threads run, until the condition holds; fails after 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Idles before every check, so UI updates posted by worker threads run. The sleep gives
		// those threads time.
		for (idle(); !condition.call(); idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Taps the field, as a user does, and types text. */
	static void type(TextView field, String text) {
		field.requestFocus();
		field.setText(text);
	}

	/** Types from and to, taps Calculate and waits for the result. */
	static void calculate(final MainActivity activity, String from, String to) throws Exception {
		type(activity.ediFrom, from);
		type(activity.ediTo, to);
		// Keeps a suggestion search from running alongside the calculation.
		activity.afterInputTimer.cancel(); // no suggestion search here
		activity.findViewById(R.id.butCalculate).performClick();
		// getAddressPD is null when the calculation never opened its dialog, as when input is
		// missing.
		waitFor(() -> activity.getAddressPD == null || !activity.getAddressPD.isShowing());
	}
}
