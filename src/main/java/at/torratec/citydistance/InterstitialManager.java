/*
 * Advances a named counter in the preferences on each call. When the counter reaches threshold it
 * is reset to 0 and an interstitial is loaded, which shows itself from onAdLoaded.
 */
package at.torratec.citydistance;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an interstitial ad every threshold-th time a named counter advances; the counters are kept
 * in the preferences.
 */
public class InterstitialManager {

	public static void requestInterstitialAdByCounter(Activity activity, Context context, String counterName, int threshold) {
		int counter = GlobalSettings.getIntPref(counterName, 0, context) + 1;
		// With threshold 3 the stored value goes 1, then 2; the third call reaches 3 and stores 0.
		if (counter >= threshold) {
			counter = 0;
			final InterstitialAd interstitial = new InterstitialAd(activity);
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					interstitial.show();
				}
			});
			interstitial.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
		}
		GlobalSettings.setIntPref(counterName, counter, context);
	}
}
