/*
 * Shows live speed, trip totals, times, altitude, accuracy and position, and lets the user start,
 * pause, resume and stop trip monitoring and switch spoken announcements on or off. Each value is
 * read from GpsService's static getters whenever a change callback from the base class fires, so
 * each show method redraws its group from the service's current state rather than from a copy held
 * here. onCreate binds the views and listeners and then calls reshow to fill every group once. The
 * monitoring buttons act through the bound gpsService instance and then redraw the buttons and the
 * trip group.
 */
package com.soldario.gps.test.ui;

import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.Util;
import com.soldario.service.GpsService;

/**
 * Speed, trip monitoring, time, altitude, accuracy and coordinates.
 */
public class NavigationActivity extends BaseActivity {
	/**
	 * Each tv view holds a formatted value and the um view beside it holds its unit; the show
	 * methods set both views of a pair in the same pass.
	 */
	private TextView tvSpeed;
	private TextView umSpeed;
	private TextView tvMaxSpeed;
	private TextView umMaxSpeed;
	private TextView tvAverageSpeed;
	private TextView umAverageSpeed;
	private TextView tvDistance;
	private TextView umDistance;
	private TextView tvElapsedTime;
	private TextView tvCurrentTime;
	private TextView tvBearing;
	private TextView tvAltitude;
	private TextView umAltitude;
	private TextView tvAccuracy;
	private TextView umAccuracy;
	private TextView tvLatitude;
	private TextView tvLongitude;
	private TextView tvUtm;
	/**
	 * Only the buttons allowed in the current monitoring state are visible; showMonitoring sets
	 * them.
	 */
	private View btnStart;
	private View btnPause;
	private View btnResume;
	private View btnStop;
	/**
	 * Mirrors mSpeaker; setSpeaker and reshow keep its checked state in step with the field.
	 */
	private ToggleButton tbSpeaker;

	/**
	 * Each button drives the service and then shows what the new monitoring state allows.
	 */
	protected View.OnClickListener onMonitoringClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null gpsService leaves the monitoring state unchanged, yet the buttons and trip
			// values are still redrawn from the service's static state.
			if (gpsService != null) {
				switch (v.getId()) {
				case R.id.btnStart:
					gpsService.startMonitoring();
					break;
				case R.id.btnPause:
					gpsService.pauseMonitoring();
					break;
				case R.id.btnResume:
					gpsService.resumeMonitoring();
					break;
				case R.id.btnStop:
					gpsService.stopMonitoring();
					break;
				}
			}
			// The redraw comes after the service call, so the buttons reflect the state that call
			// has just set.
			showMonitoring();
			showTrip();
		}
	};

	protected View.OnClickListener onSpeakerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A ToggleButton has already flipped its checked state when onClick runs, so isChecked
			// is the new choice.
			setSpeaker(tbSpeaker.isChecked());
			// Turning the speaker on checks the speech language again.
			onCanSpeech();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation);
		initMainScreen();
		// The constant matches the case in StartActivity that reopens this screen at the next
		// launch.
		setLastPage(Prefs.LAST_PAGE_NAVIGATION);

		// Every id below must exist in R.layout.navigation; findViewById returns null for a
		// missing one, and the field would then fail at its first use.
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		umSpeed = (TextView) findViewById(R.id.umSpeed);
		tvMaxSpeed = (TextView) findViewById(R.id.tvMaxSpeed);
		umMaxSpeed = (TextView) findViewById(R.id.umMaxSpeed);
		tvAverageSpeed = (TextView) findViewById(R.id.tvAverageSpeed);
		umAverageSpeed = (TextView) findViewById(R.id.umAverageSpeed);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		umDistance = (TextView) findViewById(R.id.umDistance);
		tvElapsedTime = (TextView) findViewById(R.id.tvElapsedTime);
		tvCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);
		tvBearing = (TextView) findViewById(R.id.tvBearing);
		tvAltitude = (TextView) findViewById(R.id.tvAltitude);
		umAltitude = (TextView) findViewById(R.id.umAltitude);
		tvAccuracy = (TextView) findViewById(R.id.tvAccuracy);
		umAccuracy = (TextView) findViewById(R.id.umAccuracy);
		tvLatitude = (TextView) findViewById(R.id.tvLatitude);
		tvLongitude = (TextView) findViewById(R.id.tvLongitude);
		tvUtm = (TextView) findViewById(R.id.tvUtm);
		btnStart = findViewById(R.id.btnStart);
		btnPause = findViewById(R.id.btnPause);
		btnResume = findViewById(R.id.btnResume);
		btnStop = findViewById(R.id.btnStop);
		tbSpeaker = (ToggleButton) findViewById(R.id.tbSpeaker);

		// All four buttons share one listener, which tells them apart by view id.
		for (View button : new View[] { btnStart, btnPause, btnResume, btnStop }) {
			button.setOnClickListener(onMonitoringClickListener);
		}
		tbSpeaker.setOnClickListener(onSpeakerClickListener);

		// The long-press listeners are inherited fields; here they are attached to whole layout
		// areas or to the two time views.
		findViewById(R.id.lySpeedDistance).setOnLongClickListener(onLongClickChangeSpeedDistance);
		tvElapsedTime.setOnLongClickListener(onLongClickChangeElapstime);
		tvCurrentTime.setOnLongClickListener(onLongClickChangeCurtime);
		findViewById(R.id.lyAltitude).setOnLongClickListener(onLongClickChangeAltitude);
		findViewById(R.id.lyAccuracy).setOnLongClickListener(onLongClickChangeAccuracy);
		findViewById(R.id.lyCoordinates).setOnLongClickListener(onLongClickChangeCoordinates);

		// The first full draw comes from reshow, because no change callback may fire before the
		// screen is shown.
		reshow();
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
		showAltitude();
	}

	/**
	 * Nothing on this screen shows the compass, so compass changes are ignored.
	 */
	@Override
	protected void onCompassChange() {
	}

	@Override
	protected void onCurrentTimeChange() {
		showCurrentTime();
	}

	/**
	 * Elapsed time is drawn together with the trip totals, so the whole trip group is redrawn.
	 */
	@Override
	protected void onElapsedTimeChange() {
		showTrip();
	}

	/**
	 * A fix updates the live readings and the trip group; showLocation also redraws the altitude.
	 */
	@Override
	protected void onGpsLocationChange() {
		showLocation();
		showTrip();
	}

	/**
	 * Satellite status is not shown on this screen.
	 */
	@Override
	protected void onGpsStatusChange() {
	}

	/**
	 * The speech language can't be spoken: the error screen tells it and the speaker goes off, so
	 * the check that follows the error screen does not open it again. Nothing is told before the
	 * speech engine has started, when no language has been checked yet.
	 */
	@Override
	protected void onCanSpeech() {
		if (mSpeaker && GpsService.isSpeechInitialized() && !canSpeech()) {
			setSpeaker(false);
			showLangErrorActivity();
		}
	}

	@Override
	protected void reload() {
	}

	/**
	 * Redraws every value; a units dialog may have changed the coordinates or the speech
	 * intervals, so these are read again first.
	 */
	@Override
	protected void reshow() {
		// loadUtmFromPrefs must come before showLocation, which uses isUtm to choose between
		// latitude and longitude or UTM.
		loadUtmFromPrefs();
		setCurrentTimeSpeechVoice();
		tbSpeaker.setChecked(mSpeaker);
		showMonitoring();
		showTrip();
		showCurrentTime();
		showLocation();
	}

	/**
	 * Keeps four places in step: the field, the stored preference, the service and the toggle.
	 * commit writes the preference synchronously before the service is told.
	 */
	private void setSpeaker(boolean speaker) {
		mSpeaker = speaker;
		final Editor editor = mSharedPrefs.edit();
		editor.putBoolean(Prefs.STOR_SPEAKER, mSpeaker);
		editor.commit();
		GpsService.setSpeaker(mSpeaker);
		tbSpeaker.setChecked(mSpeaker);
	}

	/**
	 * Start shows while stopped, Pause while running, Resume while paused, and Stop whenever a
	 * trip is under way.
	 */
	private void showMonitoring() {
		// For example, MONITORING_PAUSED shows Resume and Stop, and MONITORING_RESUMED shows Pause
		// and Stop.
		final int monitoring = GpsService.getMonitoring();
		btnStart.setVisibility(monitoring == GpsService.MONITORING_STOPPED ? View.VISIBLE : View.GONE);
		btnPause.setVisibility(monitoring == GpsService.MONITORING_STARTED || monitoring == GpsService.MONITORING_RESUMED ? View.VISIBLE : View.GONE);
		btnResume.setVisibility(monitoring == GpsService.MONITORING_PAUSED ? View.VISIBLE : View.GONE);
		btnStop.setVisibility(monitoring != GpsService.MONITORING_STOPPED ? View.VISIBLE : View.GONE);
	}

	private void showTrip() {
		// The same distance goes to the number and to the unit call, so both are worked out from
		// one reading.
		final Float distance = GpsService.getElapsedDistance();
		tvElapsedTime.setText(Util.formatElapstime(this, GpsService.getElapsedTime()));
		tvDistance.setText(Util.formatDistance(this, distance));
		umDistance.setText(Util.getDistanceUM(this, distance));
		tvMaxSpeed.setText(Util.formatSpeed(this, GpsService.getMaxSpeed()));
		umMaxSpeed.setText(Util.getSpeedUM(this));
		tvAverageSpeed.setText(Util.formatSpeed(this, GpsService.getAverageSpeed()));
		umAverageSpeed.setText(Util.getSpeedUM(this));
	}

	private void showCurrentTime() {
		final Long currentTime = GpsService.getCurrentTime();
		// Without a current time from the service, the field shows three dashes.
		tvCurrentTime.setText(currentTime == null ? "---" : Util.time2String(currentTime));
	}

	private void showAltitude() {
		tvAltitude.setText(Util.formatAltitude(this, GpsService.getAltitude()));
		umAltitude.setText(Util.getAltitudeUM(this));
	}

	/**
	 * Without a fix the readings show n/a and the coordinates stay empty.
	 */
	private void showLocation() {
		final Location location = GpsService.getLocation();
		// A null location passes null to formatSpeed, while bearing and accuracy fall back to
		// their Prefs defaults.
		tvSpeed.setText(Util.formatSpeed(this, location == null ? null : location.getSpeed()));
		umSpeed.setText(Util.getSpeedUM(this));
		// A fix without a bearing also uses the default, because getBearing then returns 0 rather
		// than a real heading.
		tvBearing.setText(Util.formatBearing(this, location == null || !location.hasBearing() ? Prefs.DEFAULT_BEARING : location.getBearing()));
		tvAccuracy.setText(Util.formatAccuracy(this, location == null ? Prefs.DEFAULT_ACCURACY : location.getAccuracy()));
		umAccuracy.setText(Util.getAccuracyUM(this));
		showAltitude();

		// Only one coordinate form is visible; the hidden views keep whatever text they last had.
		tvLatitude.setVisibility(isUtm ? View.GONE : View.VISIBLE);
		tvLongitude.setVisibility(isUtm ? View.GONE : View.VISIBLE);
		tvUtm.setVisibility(isUtm ? View.VISIBLE : View.GONE);
		if (location == null) {
			tvLatitude.setText("");
			tvLongitude.setText("");
			tvUtm.setText("");
		} else if (isUtm) {
			// Degrees are scaled to integer millionths and truncated, e.g. 45.4642035 becomes
			// 45464203.
			tvUtm.setText(coordinateConversion.latLon2UTM((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
		} else {
			tvLatitude.setText(Util.formatLatitude(this, location.getLatitude()));
			tvLongitude.setText(Util.formatLongitude(this, location.getLongitude()));
		}
	}
}
