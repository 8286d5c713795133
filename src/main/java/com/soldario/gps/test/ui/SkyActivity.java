/*
 * Shows how many satellites are in view and in use and turns a compass arrow, both from
 * GpsService's static getters. The counts are redrawn on GPS status changes and in reshow, and the
 * arrow follows each compass change through AnimateCompass.
 */
package com.soldario.gps.test.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.AnimateCompass;
import com.soldario.service.GpsService;

/**
 * Satellites in view and in use, and the compass.
 */
public class SkyActivity extends BaseActivity {

	private TextView tvSatInView;
	private TextView tvSatInUse;
	private AnimateCompass animateCompass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky);
		initMainScreen();
		setLastPage(Prefs.LAST_PAGE_SKY);
		tvSatInView = (TextView) findViewById(R.id.tvSatInView);
		tvSatInUse = (TextView) findViewById(R.id.tvSatInUse);
		animateCompass = new AnimateCompass();
		animateCompass.setArrowView((ImageView) findViewById(R.id.ivCompassArrow));
		// The counts are drawn at once rather than after the first status change.
		showSatellites();
	}

	private void showSatellites() {
		tvSatInView.setText(getString(R.string.sky_sat_in_view, GpsService.getSatInView()));
		tvSatInUse.setText(getString(R.string.sky_sat_in_use, GpsService.getSatInUse()));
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
		// The azimuth is the compass degree plus mOrientationCorrection, e.g. 350 plus 20 gives
		// 370, with no wrapping done here.
		animateCompass.setAzimuth(GpsService.getCompassDegree() + mOrientationCorrection);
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
		showSatellites();
	}

	@Override
	protected void reload() {
	}

	@Override
	protected void reshow() {
		showSatellites();
	}
}
