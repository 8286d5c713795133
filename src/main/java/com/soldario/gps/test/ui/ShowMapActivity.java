package com.soldario.gps.test.ui;

import android.os.Bundle;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.pro.R;

/**
 * The map with the current fix, the markers and the path.
 */
public class ShowMapActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmap);
		initMainScreen();
		setLastPage(Prefs.LAST_PAGE_SHOWMAP);
	}

	@Override
	protected void onAgpsStatusChange() {
		showAgpsStatus(tvAgpsStatus);
	}

	@Override
	protected void onGpsLevelChange() {
		showGpsLevel(tvGpsLevel);
	}

	@Override
	protected void onAltitudeChange() {
	}

	@Override
	protected void onCompassChange() {
	}

	@Override
	protected void onCurrentTimeChange() {
	}

	@Override
	protected void onElapsedTimeChange() {
	}

	@Override
	protected void onGpsLocationChange() {
	}

	@Override
	protected void onGpsStatusChange() {
	}

	@Override
	protected void reload() {
	}

	@Override
	protected void reshow() {
	}
}
