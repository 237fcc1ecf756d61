// Stand-in for Google Mobile Ads' banner AdView (not served here): a plain view
// whose ad loads at once and tells its listener so.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Throws when no listener is set, unlike the real view.
	 */
	public void loadAd(AdRequest adRequest) {
		adListener.onAdLoaded();
	}
}
