/*
 * Robolectric tests of the location buttons. A fix is reverse geocoded through
 * ShadowInstantGeocoder.byLocation into the field. A missing fix, a fix at latitude 0, a fix
 * without an address and a disabled provider each end with a toast. locate drives one attempt and
 * waits until the location progress dialog closes.
 */
package at.torratec.citydistance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

public class MyLocationTest extends TestSupport {

	private MainActivity activity;
	private ShadowLocationManager locationManager;

	/** Taps a location button; a fix at latitude comes in, or with null 20 s pass; waits for the dialog to close. */
	private void locate(int button, Double latitude) throws Exception {
		activity.findViewById(button).performClick();
		if (latitude == null) {
			// Twenty seconds is MyLocation's TIMEOUT_MS, so the timeout runnable runs and hands
			// over the newest last known location.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		} else {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(16.3721);
			locationManager.simulateLocation(fix);
		}
		waitFor(() -> !activity.getMyLocationPD.isShowing());
	}

	@Before
	public void start() throws Exception {
		activity = startMain();
		locationManager = shadowOf(activity.getSystemService(LocationManager.class));
	}

	@Test
	public void fixIsReverseGeocodedIntoTheField() throws Exception {
		Address address = new Address(Locale.GERMANY);
		address.setAddressLine(0, "Stephansplatz 1");
		address.setLocality("Wien");
		ShadowInstantGeocoder.byLocation.add(address);
		try {
			locate(R.id.butGetLocationFrom, 48.2085);
			// With a locality, the field shows the first address line and the locality joined by a
			// comma; without one, it shows only the line.
			assertEquals("Stephansplatz 1, Wien", activity.ediFrom.getText().toString());
			address.setLocality(null);
			locate(R.id.butGetLocationTo, 48.2085);
			assertEquals("Stephansplatz 1", activity.ediTo.getText().toString());
		} finally {
			ShadowInstantGeocoder.byLocation.clear();
		}
	}

	@Test
	public void failuresToastAndCloseTheDialog() throws Exception {
		// no fix before the time-out, and no last known location
		locate(R.id.butGetLocationTo, null);
		// The timeout found no last known location, so the result was null.
		assertEquals("Location couldn't be retrieved", ShadowToast.getTextOfLatestToast());

		// a fix at latitude 0, and a fix without an address
		for (double latitude : new double[] { 0, 48.2085 }) {
			ShadowToast.reset();
			locate(R.id.butGetLocationTo, latitude);
			assertEquals("Location couldn't be retrieved", ShadowToast.getTextOfLatestToast());
		}
		// None of the failed attempts wrote to the field.
		assertEquals("", activity.ediTo.getText().toString());

		// With GPS switched off, the expected toast is the one for disabled providers.
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locate(R.id.butGetLocationTo, null);
		assertEquals("Getting location by GPS/network provider is disabled", ShadowToast.getTextOfLatestToast());
	}
}
