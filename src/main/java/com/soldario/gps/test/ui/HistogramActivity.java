/*
 * A screen that shows one bar per satellite in a HistogramView. It fills the bars once on
 * creation, again on every GPS status change and again whenever it is reshown. AGPS and GPS level
 * changes update only the status labels. The other callbacks are left empty, since location, time,
 * altitude and compass changes don't affect the bars.
 */
package com.soldario.gps.test.ui;

import android.os.Bundle;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.views.HistogramView;
import com.soldario.service.GpsService;

/**
 * Signal of each satellite as a bar.
 */
public class HistogramActivity extends BaseActivity {

	private HistogramView histogramView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histogram);
		initMainScreen();
		setLastPage(Prefs.LAST_PAGE_HISTOGRAM);
		histogramView = (HistogramView) findViewById(R.id.histogramView);
		// Filled at once, so the bars show before the first status change arrives.
		showSatellites();
	}

	private void showSatellites() {
		// The satellite list is taken from GpsService at this moment; the view changes only when
		// this runs again.
		histogramView.setSatellites(GpsService.getSatellites());
		// the rows are counted when the view is measured
		histogramView.requestLayout();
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
		// Each satellite status update replaces the bars.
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
