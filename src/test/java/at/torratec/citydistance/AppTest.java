/*
 * Robolectric tests of the app's start, its stored choices, the home and clear controls, the rate
 * dialog and the interstitial counter. Each test starts MainActivity through startMain and checks
 * dialogs through ShadowDialog.getLatestDialog. A start that shows no new dialog leaves the
 * earlier one as the latest, which several tests check with assertSame.
 */
package at.torratec.citydistance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends TestSupport {

	/**
	 * Idling after the click runs the work the click posted to the main looper, before the test
	 * checks its effects.
	 */
	private static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void startShowsNewsUntilOkAndCountsTheLaunch() throws Exception {
		MainActivity activity = startMain();
		AlertDialog news = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(news.isShowing());
		assertEquals("City Distance v1.9", shadowOf(news).getTitle().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		tap(news, AlertDialog.BUTTON_POSITIVE);

		// Once the news was confirmed, the second start must show no new dialog, while both launch
		// counters reach 2.
		activity = startMain();
		assertSame(news, ShadowDialog.getLatestDialog());
		assertEquals(2, activity.getSharedPreferences(AppRater.PREFS_NAME, Context.MODE_PRIVATE).getLong(AppRater.PREF_LAUNCH_COUNT, 0));
		assertEquals(2, GlobalSettings.getIntPref("appOpenings", 0, activity));
	}

	@Test
	public void changedModeAndUnitsAreCheckedOnNextStart() throws Exception {
		MainActivity activity = startMain();
		activity.radAir.performClick();
		activity.radMiles.performClick();

		activity = startMain();
		assertTrue(activity.radAir.isChecked());
		assertTrue(activity.radMiles.isChecked());
	}

	@Test
	public void clearControlEmptiesTheField() throws Exception {
		ClearableAutoCompleteTextView from = startMain().ediFrom;
		type(from, "Wien");
		// The first touch, at x 1, is left of the control, so the text stays. The second, 2 pixels
		// from the right edge, lies past the width minus the right padding minus the control's
		// width, so it clears the field.
		from.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, from.getHeight() / 2, 0));
		assertEquals("Wien", from.getText().toString());
		from.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, from.getWidth() - 2, from.getHeight() / 2, 0));
		assertEquals("", from.getText().toString());
	}

	@Test
	public void homeButtonsFillTheStoredHomeOrThePrompt() throws Exception {
		MainActivity activity = startMain();
		// With no stored home location, the From field gets the prompt text instead.
		activity.findViewById(R.id.butGetHomeFrom).performClick();
		assertEquals("n/a, set your home location via menu first!", activity.ediFrom.getText().toString());
		GlobalSettings.setStringPref("homelocation", "Graz", activity);
		activity.findViewById(R.id.butGetHomeTo).performClick();
		assertEquals("Graz", activity.ediTo.getText().toString());
	}

	@Test
	public void setHomeLocationStoresAndShowsIt() throws Exception {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.setHomeLocation);
		SetHomeLocation screen = Robolectric.buildActivity(SetHomeLocation.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("City Distance - Set home location", screen.getTitle().toString());
		screen.findViewById(R.id.butSaveHomeLocation).performClick();
		assertEquals("Location field is empty", ShadowToast.getTextOfLatestToast());

		type(screen.ediHomeLocation, "Linz");
		screen.findViewById(R.id.butSaveHomeLocation).performClick();
		assertEquals("'Linz' successfully stored", ShadowToast.getTextOfLatestToast());

		// A fresh screen, built without the main activity's intent, must show the value saved
		// before.
		screen = Robolectric.buildActivity(SetHomeLocation.class).setup().get();
		assertEquals("Linz", screen.ediHomeLocation.getText().toString());
	}

	/** Starts the app as the launches-th launch, days after the first, news read; returns the latest dialog. */
	private static AlertDialog startAfter(long launches, long days) throws Exception {
		// The news flag is set so that the rate dialog is the only one the start can show. The
		// count is stored one short because app_launched adds this launch, and the extra minute
		// keeps the time check true at exactly the given number of days.
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("newsinformer", Context.MODE_PRIVATE).edit().putBoolean("dontShowAgain1.9", true).commit();
		app.getSharedPreferences(AppRater.PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(AppRater.PREF_LAUNCH_COUNT, launches - 1)
				.putLong(AppRater.PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis() - days * 86400000L - 60000).commit();
		startMain();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void rateDialogOnlyAtBothThresholdsAndRateOpensTheStore() throws Exception {
		// One launch short, then one day short: 2 days and a minute is under 259,200,000 ms, so
		// neither start shows a dialog.
		assertNull(startAfter(AppRater.LAUNCHES_UNTIL_PROMPT - 1, AppRater.DAYS_UNTIL_PROMPT));
		assertNull(startAfter(AppRater.LAUNCHES_UNTIL_PROMPT, AppRater.DAYS_UNTIL_PROMPT - 1));

		AlertDialog rate = startAfter(AppRater.LAUNCHES_UNTIL_PROMPT, AppRater.DAYS_UNTIL_PROMPT);
		assertEquals("Rate City Distance", shadowOf(rate).getTitle().toString());
		tap(rate, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=at.torratec.citydistance", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// Rating set the flag, so even far past both thresholds no new dialog appears.
		assertSame(rate, startAfter(AppRater.LAUNCHES_UNTIL_PROMPT + 5, AppRater.DAYS_UNTIL_PROMPT + 5));
	}

	@Test
	public void laterAsksAgainAndNoThanksStops() throws Exception {
		AlertDialog rate = startAfter(AppRater.LAUNCHES_UNTIL_PROMPT, AppRater.DAYS_UNTIL_PROMPT);
		// Later stores nothing, so the next start asks again with a new dialog.
		tap(rate, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog again = startAfter(AppRater.LAUNCHES_UNTIL_PROMPT, AppRater.DAYS_UNTIL_PROMPT);
		assertNotSame(rate, again);
		// No thanks sets the flag, so the following start shows no new dialog.
		tap(again, AlertDialog.BUTTON_NEGATIVE);
		assertSame(again, startAfter(AppRater.LAUNCHES_UNTIL_PROMPT, AppRater.DAYS_UNTIL_PROMPT));
	}

	@Test
	public void interstitialAtTheThresholdThenTheCounterStartsOver() throws Exception {
		MainActivity activity = startMain();
		int shown = InterstitialAd.shownCount;
		for (int call = 1; call <= 3; call++) {
			InterstitialManager.requestInterstitialAdByCounter(activity, activity, "counter", 3);
			assertEquals(call == 3 ? shown + 1 : shown, InterstitialAd.shownCount);
			// With threshold 3 only the third call shows an ad, and the stored counter reads 1, 2,
			// then 0.
			assertEquals(call % 3, GlobalSettings.getIntPref("counter", 0, activity));
		}
	}
}
