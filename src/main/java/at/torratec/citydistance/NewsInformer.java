/*
 * Shows a scrollable changelog dialog, titled with the app name and the installed version name, on
 * each call until the user presses its OK button once. That choice is kept as a boolean in a
 * private preferences file, so later calls return without showing anything.
 */
package at.torratec.citydistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class NewsInformer {
	/**
	 * Changing this key would show the dialog again to users who confirmed it under the old key.
	 */
	private static final String prefDontShowAgain = "dontShowAgain1.9";
	private static final String prefNewsInformer = "newsinformer";
	/**
	 * Static, set by inform just before showNewsDialog reads it for the title.
	 */
	private static String APP_TITLE;

	public static void inform(Context mContext, String app_name) {
		APP_TITLE = app_name;
		SharedPreferences prefs = mContext.getSharedPreferences(prefNewsInformer, Context.MODE_PRIVATE);
        // Defaults to false, so the dialog appears on the first call.
        if(!prefs.getBoolean(prefDontShowAgain, false)) {
             SharedPreferences.Editor editor = prefs.edit();
             // The editor is only written when OK is pressed; closing the dialog any other way
             // leaves the flag unset, and it shows again next time.
             showNewsDialog(mContext, editor);
        }
	}
	
	private static void showNewsDialog(Context mContext, final SharedPreferences.Editor editor) {
		PackageInfo pinfo = null;
		try {
			pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = pinfo.versionName;

		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(APP_TITLE + " v" + versionName);
		
		// Add text to dialog
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(mContext);
		tv.setText(R.string.NewsInformer_changes);
		tv.setPadding(4, 0, 4, 0);
		ll.addView(tv);
		TextView tv2 = new TextView(mContext);
		tv2.setText(R.string.NewsInformer_changelog);
		tv2.setPadding(4, 0, 4, 0);
		ll.addView(tv2);
		// The text views go inside a ScrollView so a long changelog stays readable within the
		// dialog.
		ScrollView scroll = new ScrollView(mContext);
		scroll.addView(ll);
		alert.setView(scroll);

		alert.setPositiveButton(R.string.NewsInformer_ok_thanks, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (editor != null) {
		            editor.putBoolean(prefDontShowAgain, true);
		            editor.commit(); // Very important to save the preference
				}
			}
		});
		alert.show();
	}
}
