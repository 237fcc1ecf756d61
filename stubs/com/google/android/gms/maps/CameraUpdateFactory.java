// Stand-in for the Maps Android API's CameraUpdateFactory (not served here): an update is
// kept as the bounds it shows.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	/**
	 * Width, height and padding are ignored here, unlike the real factory.
	 */
	public static LatLngBounds newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return bounds;
	}
}
