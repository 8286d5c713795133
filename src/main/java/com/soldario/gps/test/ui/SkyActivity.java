package com.soldario.gps.test.ui;

import android.os.Bundle;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.pro.R;

/**
 * Satellites in view and in use, and the compass.
 */
public class SkyActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky);
		initMainScreen();
		setLastPage(Prefs.LAST_PAGE_SKY);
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
