/*
 * Sends each launch to one of five screens according to the stored page, and has no layout of its
 * own.
 */
package com.soldario.gps.test.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.soldario.gps.test.common.Prefs;

/**
 * The launcher: opens the main screen last shown (Prefs.LAST_PAGE), the sky when none is saved,
 * and finishes.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> screen;
		// Any value not matched below, including the default, opens SkyActivity.
		switch (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(Prefs.LAST_PAGE, Prefs.LAST_PAGE_SKY)) {
		case Prefs.LAST_PAGE_HISTOGRAM:
			screen = HistogramActivity.class;
			break;
		case Prefs.LAST_PAGE_NAVIGATION:
			screen = NavigationActivity.class;
			break;
		case Prefs.LAST_PAGE_SHOWMAP:
			screen = ShowMapActivity.class;
			break;
		case Prefs.LAST_PAGE_MARKER:
			screen = MarkerActivity.class;
			break;
		default:
			screen = SkyActivity.class;
		}
		startActivity(new Intent(this, screen));
		// finish removes the launcher from the back stack, so Back from the chosen screen does not
		// reopen it.
		finish();
	}
}
