/*
 * Counts launches in its own preference file and decides on each one whether to prompt.
 * app_launched adds one to the stored count, records the first launch time once, commits both, and
 * calls showRateDialog only when both thresholds are met. The rate and no-thanks buttons set a
 * flag that makes every later call return at once; the neutral button sets nothing.
 */
package at.torratec.citydistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, once it was launched often enough over enough days, asks the
 * user to rate it in the store. The counters live in preferences of their own.
 */
public class AppRater {
	static final String PREFS_NAME = "apprater";
	static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";
	static final String PREF_LAUNCH_COUNT = "launch_count";
	static final String PREF_DATE_FIRST_LAUNCH = "date_firstlaunch";
	static final int DAYS_UNTIL_PROMPT = 3;
	static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context mContext, String appTitle) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
			return;
		}
		long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCH, 0);
		// A stored 0 means no launch was recorded yet, so the current time is taken once and kept
		// from then on.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong(PREF_LAUNCH_COUNT, launchCount).putLong(PREF_DATE_FIRST_LAUNCH, firstLaunch).commit();

		// Both conditions must hold: with 7 launches and 3 days, 3*24*60*60*1000 = 259,200,000 ms
		// must have passed since firstLaunch; the 24L makes the product a long.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(mContext, appTitle, prefs.edit());
		}
	}

	private static void showRateDialog(final Context mContext, String appTitle, final SharedPreferences.Editor editor) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(mContext.getString(R.string.AppRater_title, appTitle));
		alert.setMessage(mContext.getString(R.string.AppRater_message, appTitle));
		alert.setPositiveButton(mContext.getString(R.string.AppRater_title, appTitle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
				editor.putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
			}
		});
		// A null listener only closes the dialog, so the next launch past both thresholds prompts
		// again.
		alert.setNeutralButton(R.string.AppRater_remind_me_later, null);
		alert.setNegativeButton(R.string.AppRater_no_thanks, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editor.putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
			}
		});
		alert.show();
	}
}
