// Stand-in for the Maps Android API's MapFragment (not served here; a renderer): a plain
// view in map colour, and a GoogleMap that keeps what is added to it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A plain coloured view; the real fragment renders the map.
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFAAD3DF);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
