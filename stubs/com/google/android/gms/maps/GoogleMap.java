// Stand-in for the Maps Android API's GoogleMap (not served here; a renderer): draws
// nothing, and keeps the markers, lines and last camera update so a run can read the map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public LatLngBounds camera;

	/**
	 * Returns nothing, unlike the real one, which returns a Marker.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void moveCamera(LatLngBounds update) {
		camera = update;
	}
}
