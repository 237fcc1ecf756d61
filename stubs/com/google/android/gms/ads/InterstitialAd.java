// Stand-in for Google Mobile Ads' InterstitialAd (not served here): loads at once,
// and show() displays nothing; it only counts how often it was called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public static int shownCount;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		adListener.onAdLoaded();
	}

	/**
	 * Only counts here; the real one displays the ad.
	 */
	public void show() {
		shownCount++;
	}
}
