package at.torratec.citydistance;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Gets one location fix from the enabled GPS and network providers. The first fix goes to the
 * LocationResult; when none comes within TIMEOUT_MS, the newest last known location of the
 * enabled providers goes there instead, or null.
 */
public class MyLocation {

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	private static final long TIMEOUT_MS = 20000;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationManager lm;
	private LocationResult locationResult;
	/**
	 * Uses the main looper, so the timeout runs on the main thread whichever thread calls
	 * getLocation.
	 */
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// stop comes first and removes both the updates and the timeout. Only the first fix is
			// delivered, and the timeout cannot report as well.
			stop();
			locationResult.gotLocation(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {}

		public void onProviderEnabled(String provider) {}

		public void onProviderDisabled(String provider) {}
	};

	private final Runnable timeout = new Runnable() {
		public void run() {
			stop();
			Location newest = null;
			for (String provider : PROVIDERS) {
				// Disabled providers are skipped. The newest fix by getTime wins, and the result
				// stays null when neither provider has one.
				Location known = lm.isProviderEnabled(provider) ? lm.getLastKnownLocation(provider) : null;
				if (known != null && (newest == null || known.getTime() > newest.getTime())) {
					newest = known;
				}
			}
			locationResult.gotLocation(newest);
		}
	};

	/** Returns false, and asks for nothing, when no provider is enabled. */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean searching = false;
		for (String provider : PROVIDERS) {
			if (lm.isProviderEnabled(provider)) {
				// Zero minimum time and distance pass on the first fix as soon as any exists.
				lm.requestLocationUpdates(provider, 0, 0, listener);
				searching = true;
			}
		}
		if (searching) {
			timeoutHandler.postDelayed(timeout, TIMEOUT_MS);
		}
		// When false, nothing is requested and result is never called.
		return searching;
	}

	private void stop() {
		timeoutHandler.removeCallbacks(timeout);
		lm.removeUpdates(listener);
	}
}
