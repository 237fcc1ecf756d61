package at.torratec.citydistance;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Shows the "from" and "to" Locations of its intent as markers on a map, joined by a geodesic
 * line, with the camera fitting both.
 */
public class AirLineMapActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_line_map);

		// A missing extra leaves from or to null, and getLatitude then throws; both extras are
		// required.
		Location from = getIntent().getParcelableExtra("from");
		Location to = getIntent().getParcelableExtra("to");
		LatLng fromLatLng = new LatLng(from.getLatitude(), from.getLongitude());
		LatLng toLatLng = new LatLng(to.getLatitude(), to.getLongitude());

		GoogleMap map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		map.addMarker(new MarkerOptions().position(fromLatLng).title(getString(R.string.AirLine_from)));
		map.addMarker(new MarkerOptions().position(toLatLng).title(getString(R.string.AirLine_to)));
		// Geodesic makes the line follow the great circle, the path the air distance is measured
		// along, not a straight line on the flat map.
		map.addPolyline(new PolylineOptions().add(fromLatLng, toLatLng).geodesic(true));

		// The map has no size yet, so the bounds are fitted to the screen's.
		DisplayMetrics screen = getResources().getDisplayMetrics();
		LatLngBounds bounds = LatLngBounds.builder().include(fromLatLng).include(toLatLng).build();
		// The last argument keeps 50 pixels free on each side, so neither marker sits on the
		// screen's edge.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screen.widthPixels, screen.heightPixels, 50));
	}
}
