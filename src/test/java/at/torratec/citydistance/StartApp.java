/*
 * Builds MainActivity under Robolectric with webApiBase set to the address MapsWebApi.start
 * returns. It then prints the title and each visible view, and the latest dialog if one is
 * showing.
 */
package at.torratec.citydistance;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mapsapi.MapsWebApi;

/** The app's start: run with mvn -q test -Dtest=StartApp. It prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Set before the activity is built, since GlobalSettings reads webApiBase on every
		// request.
		GlobalSettings.webApiBase = MapsWebApi.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== " + activity.getTitle() + " ==");
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// A view that is not visible is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text view prints its hint in brackets; a checked Checkable gets a mark.
			System.out.println(view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]")
					+ (view instanceof Checkable && ((Checkable) view).isChecked() ? " (checked)" : ""));
		} else if (!(view instanceof ViewGroup)) {
			System.out.println(view.getClass().getSimpleName());
		}
		// Groups print nothing themselves, only their visible children, depth first.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
