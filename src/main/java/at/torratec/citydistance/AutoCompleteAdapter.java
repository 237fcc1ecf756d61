package at.torratec.citydistance;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

/**
 * Shows the suggestions list as it was fetched. A geocoder's names need not begin with the typed
 * text, so the filter keeps them all.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

	private final List<String> suggestions;

	public AutoCompleteAdapter(Context context, int textViewResourceId, List<String> suggestions) {
		super(context, textViewResourceId, suggestions);
		this.suggestions = suggestions;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// The whole shared list is returned for any constraint, so a typed prefix never
				// hides a suggestion.
				results.values = suggestions;
				results.count = suggestions.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The list is filled elsewhere; here only the views are refreshed.
				notifyDataSetChanged();
			}
		};
	}
}
