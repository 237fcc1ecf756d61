// Stand-in for the Maps Android API's PolylineOptions (not served here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects points in added order plus a geodesic flag.
 */
public class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private boolean geodesic;

	public PolylineOptions add(LatLng... added) {
		points.addAll(Arrays.asList(added));
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public boolean isGeodesic() {
		return geodesic;
	}
}
