/*
 * Abstract base for the app's map-capable screens: it binds them to the shared GpsService,
 * forwards the service's broadcasts to abstract hooks, and decides on each pause whether the
 * service keeps running. Eight receivers are registered in onResume and unregistered in onPause,
 * and each calls one hook that the subclass uses to redraw. The static gpsService, serviceBounded
 * and background cache are shared by every subclass instance, so a newly opened screen sees the
 * binding and bitmap left by the previous one. Two flags, mShutdownService and mShowNotification,
 * are set by navigation, menu and exit paths before the activity leaves. onPause reads them to
 * choose between showing a notification, stopping the service, or doing neither.
 */
package com.soldario.gps.test.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.CoordinateConversion;
import com.soldario.gps.test.utilities.Util;
import com.soldario.service.GpsService;
import com.soldario.service.GpsService.GpsServiceBinder;
import com.soldario.service.GpsService.OnLanguageResult;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.MapActivity;

public abstract class BaseActivity extends MapActivity {

	/**
	 * Each of the eight receivers below ignores the intent and its extras and only calls its
	 * matching abstract hook. Because registerReceiver is called without a handler, the hooks run
	 * on the main thread.
	 */
	public class AgpsStatusChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onAgpsStatusChange();
		}
	};

	public class AltitudeChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onAltitudeChange();
		}
	};

	public class CompassChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onCompassChange();
		}
	};

	public class CurrentTimeChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onCurrentTimeChange();
		}
	};

	public class ElapsedTimeChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onElapsedTimeChange();
		}
	};

	public class GpsLevelChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onGpsLevelChange();
		}
	};

	public class GpsLocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onGpsLocationChange();
		}
	};

	public class GpsStatusChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onGpsStatusChange();
		}
	};

	/**
	 * The API key constants are not read in this class.
	 */
	protected static final String DEBUG_API_KEY = "YOUR_DEBUG_MAPS_API_KEY";
	/**
	 * Dialog ids for showDialog and onCreateDialog; ids 11 to 16 each open a preference picker
	 * there, and any other id yields no dialog.
	 */
	public static final int DIALOG_ACCURACY = 16;
	public static final int DIALOG_ALTITUDE = 15;
	public static final int DIALOG_COORDINATES = 13;
	public static final int DIALOG_ELAPSTIME = 12;
	public static final int DIALOG_SPEED_DISTANCE = 14;
	public static final int DIALOG_START_MONITORING = 17;
	public static final int DIALOG_TIME_SIGNAL = 11;
	private static final String GPS_FONT = "fonts/gps_test.ttf";
	/**
	 * The request codes for startActivityForResult come back in onActivityResult, which acts only
	 * on SETTINGS_ACTIVITY and LANGERROR_ACTIVITY.
	 */
	private static final int HELP_ACTIVITY = 1;
	private static final int INFO_ACTIVITY = 3;
	private static final int LANGERROR_ACTIVITY = 5;
	protected static final int MAX_FREE_MARKERS = 10;
	private static final String MY_ADMOB_UNIT_ID = "YOUR_ADMOB_UNIT_ID";
	public static final int ORIENTATION_LANDSCAPE = 1;
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_REVERTED_LANDSCAPE = 3;
	public static final int ORIENTATION_REVERTED_PORTRAIT = 2;
	protected static final String RELEASE_API_KEY = "YOUR_RELEASE_MAPS_API_KEY";
	private static final int SETTINGS_ACTIVITY = 2;
	private static final int WHATSNEW_ACTIVITY = 4;
	/**
	 * These flags are boxed, so the setters must run before the getters or showAdmob; otherwise
	 * unboxing a null value throws NullPointerException.
	 */
	private static Boolean admobTest;
	private static Boolean admobVersion;
	private static Boolean limitVersion;

	/**
	 * Set by gpsServiceConnection on connect and cleared on disconnect. Any caller must check it
	 * for null, because binding is asynchronous and the service may not be connected yet.
	 */
	protected static GpsService gpsService = null;

	/**
	 * This holds the result of bindService in onResume and is set again on connect. onPause uses
	 * it to unbind only once.
	 */
	protected static boolean serviceBounded = false;
	/**
	 * Cache shared by all screens: the tiled bitmap and the background preference code it was
	 * built from. assignBackground decodes again only when the code changes.
	 */
	protected static BitmapDrawable backgroundImage = null;
	protected static String backgroundCode = null;

	private AgpsStatusChangeReceiver agpsStatusChangeReceiver;
	private AltitudeChangeReceiver altitudeChangeReceiver;
	protected AudioManager audioManager;
	protected Animation blinkAnimation;
	private CompassChangeReceiver compassChangeReceiver;
	protected ViewGroup container;
	protected CoordinateConversion coordinateConversion;
	private CurrentTimeChangeReceiver currentTimeChangeReceiver;
	protected Display display;
	private ElapsedTimeChangeReceiver elapsedTimeChangeReceiver;
	private GpsLevelChangeReceiver gpsLevelChangeReceiver;
	private GpsLocationReceiver gpsLocationReceiver;
	private GpsStatusChangeReceiver gpsStatusChangeReceiver;
	protected boolean isUtm;
	/**
	 * When true and monitoring is stopped, the back key asks for confirmation before exiting;
	 * onCreate sets it to true.
	 */
	protected boolean mAlertOnExit;
	/**
	 * This is the language that Util.setLanguage returned. onConfigurationChanged compares it with
	 * the new result so it can tell when the speech locale must follow.
	 */
	protected String mCurrentLanguage;
	protected String mCurrentLocaleInPrefs;
	private Display mDisplay;
	/**
	 * This is the rotation correction in degrees that initOrientation derives from the display
	 * rotation.
	 */
	protected int mOrientationCorrection;
	/**
	 * This is the shorter side of the display in pixels, for example 480 on a 480x800 screen.
	 */
	private int mScreenSize;
	protected SharedPreferences mSharedPrefs;
	/**
	 * Set true by onResume and false by every path that opens another screen on purpose. In
	 * onPause it selects notification or shutdown.
	 */
	private boolean mShowNotification;
	/**
	 * When this is true at the end of onPause and the service is running, the service is stopped.
	 */
	private boolean mShutdownService;
	protected boolean mSpeaker;

	/**
	 * On connect, the binder yields the service instance. The connection cancels any notification
	 * left from a background phase, registers for the result of the speech language check, and
	 * pushes the time-speech settings. It then lets the subclass react through onCanSpeech.
	 */
	private ServiceConnection gpsServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBounded = true;
			gpsService = ((GpsServiceBinder) service).getInstance();
			gpsService.cancelNotification(getApplicationContext());

			gpsService.setOnLanguageResult(onLanguageResult);
			setCurrentTimeSpeechVoice();
			onCanSpeech();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBounded = false;
			gpsService = null;
		}
	};

	/**
	 * Every branch clears both flags first, so the onPause that follows startActivity neither
	 * stops the service nor shows a notification. Screen switches also finish this activity so
	 * only one main screen stays on the stack, while the location settings page (lyGps) keeps it
	 * underneath.
	 */
	protected View.OnClickListener onButtonMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lyGps:
				setShutdownService(false);
				setShowNotification(false);
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				break;
			case R.id.btnSky:
				setShutdownService(false);
				setShowNotification(false);
				intent = new Intent(getApplicationContext(), SkyActivity.class);
				startActivity(intent);
				finish();
				break;

			case R.id.btnNavigation:
				setShutdownService(false);
				setShowNotification(false);
				intent = new Intent(getApplicationContext(), NavigationActivity.class);
				startActivity(intent);
				finish();
				break;

			case R.id.btnMap:
				setShutdownService(false);
				setShowNotification(false);
				intent = new Intent(getApplicationContext(), ShowMapActivity.class);
				startActivity(intent);
				finish();
				break;

			case R.id.btnMarker:
				setShutdownService(false);
				setShowNotification(false);
				intent = new Intent(getApplicationContext(), MarkerActivity.class);
				startActivity(intent);
				finish();
				break;

			case R.id.btnHistogram:
				setShutdownService(false);
				setShowNotification(false);
				intent = new Intent(getApplicationContext(), HistogramActivity.class);
				startActivity(intent);
				finish();
				break;

			}
			// The fade transition is applied for any clicked id, including ids that match no case.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}

	};

	/**
	 * Each long-click listener opens the preference picker for its value and returns true to
	 * consume the event, so no ordinary click follows. Android calls onCreateDialog only the first
	 * time an id is shown and then reuses that dialog.
	 */
	protected View.OnLongClickListener onLongClickChangeElapstime = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			showDialog(DIALOG_ELAPSTIME);
			return true;
		}
	};

	protected View.OnLongClickListener onLongClickChangeCurtime = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			showDialog(DIALOG_TIME_SIGNAL);
			return true;
		}
	};

	protected View.OnLongClickListener onLongClickChangeCoordinates = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			showDialog(DIALOG_COORDINATES);
			return true;
		}
	};

	protected View.OnLongClickListener onLongClickChangeSpeedDistance = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			showDialog(DIALOG_SPEED_DISTANCE);
			return true;
		}
	};

	protected View.OnLongClickListener onLongClickChangeAltitude = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			showDialog(DIALOG_ALTITUDE);
			return true;
		}
	};

	protected View.OnLongClickListener onLongClickChangeAccuracy = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			showDialog(DIALOG_ACCURACY);
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start parameters and the screen orientation from Util are applied before any view or
		// preference work below.
		Util.setStartParams(getApplicationContext());

		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		Util.setScreenOrientation(this);

		mCurrentLanguage = Util.setLanguage(getApplicationContext());

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		coordinateConversion = new CoordinateConversion();

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mAlertOnExit = true;

		blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);

		// mDisplay must be assigned before the next line, because the overridden getDisplay
		// returns this field and would be null otherwise.
		mDisplay = getWindowManager().getDefaultDisplay();

		mScreenSize = Math.min(getDisplay().getWidth(), getDisplay().getHeight());

		typeface = Typeface.createFromAsset(getAssets(), GPS_FONT);

		// This is the language preference read once at creation, with English as the default.
		mCurrentLocaleInPrefs = mSharedPrefs.getString("language", "en");

		mSpeaker = mSharedPrefs.getBoolean("speaker", true);

		// mSharedPrefs must already be set, because loadUtmFromPrefs reads the coordinate unit
		// from it.
		loadUtmFromPrefs();

		// The speaker preference is pushed to the service statically, so it takes effect even
		// before the service is bound.
		GpsService.setSpeaker(mSpeaker);

		// On each orientation sensor event, the default display is fetched again and its current
		// rotation is turned into mOrientationCorrection.
		orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {
				display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
				initOrientation(display.getRotation());
			}
		};

		if (orientationEventListener.canDetectOrientation()) {
			orientationEventListener.enable();
		}

	}

	/**
	 * Initialize orientation
	 * 
	 * @param rotation
	 */
	public void initOrientation(int rotation) {
		// Worked values: ROTATION_90 gives -270, ROTATION_180 gives -180 and ROTATION_270 gives
		// -90. Any other value leaves the previous correction in place.
		switch (rotation) {
		case Surface.ROTATION_0:
			mOrientationCorrection = 0;
			break;
		case Surface.ROTATION_90:
			mOrientationCorrection = -270;
			break;
		case Surface.ROTATION_180:
			mOrientationCorrection = -180;
			break;
		case Surface.ROTATION_270:
			mOrientationCorrection = -90;
			break;
		}
	}

	protected Typeface typeface;
	private OrientationEventListener orientationEventListener;
	protected TextView tvGpsLevel;
	protected TextView tvAgpsStatus;

	/**
	 * Wires what every main screen shares: the menu bar, the GPS level and AGPS status in the gps
	 * font, the container background and the ad area.
	 */
	protected void initMainScreen() {
		for (int id : new int[] { R.id.btnSky, R.id.btnNavigation, R.id.btnMap, R.id.btnMarker, R.id.btnHistogram, R.id.lyGps }) {
			findViewById(id).setOnClickListener(onButtonMenuClickListener);
		}
		tvGpsLevel = (TextView) findViewById(R.id.tvGpsLevel);
		tvAgpsStatus = (TextView) findViewById(R.id.tvAgpsStatus);
		tvGpsLevel.setTypeface(typeface);
		tvAgpsStatus.setTypeface(typeface);
		showGpsLevel(tvGpsLevel);
		showAgpsStatus(tvAgpsStatus);
		assignBackground();
		showAdmob((LinearLayout) findViewById(R.id.lyAdmob));
	}

	/**
	 * Each hook is called by its receiver when the service broadcasts. onResume also calls the GPS
	 * level and AGPS hooks directly so the screen starts in sync.
	 */
	protected abstract void onAgpsStatusChange();

	protected abstract void onAltitudeChange();

	protected abstract void onCompassChange();

	protected abstract void onCurrentTimeChange();

	protected abstract void onElapsedTimeChange();

	protected abstract void onGpsLevelChange();

	protected abstract void onGpsLocationChange();

	protected abstract void onGpsStatusChange();

	@Override
	protected void onResume() {
		super.onResume();
		// The lifecycle work is synchronized on the activity, so onResume and onPause never
		// interleave their flag updates and registrations.
		synchronized (this) {
			// The defaults for a normal stay: if the user leaves by the home key, onPause shows
			// the notification or shuts down instead of silently keeping the service.
			setShutdownService(false);
			setShowNotification(true);

			keepScreenOn();

			// onPause disables the orientation listener, so it is enabled again here.
			if (orientationEventListener.canDetectOrientation()) {
				orientationEventListener.enable();
			}

			// Binding is asynchronous: gpsService stays null until onServiceConnected runs. Any
			// exception from bindService is swallowed, which leaves the screen working without the
			// service instance.
			if (gpsService == null || !serviceBounded) {
				try {
					Intent bindIntent = new Intent(this, GpsService.class);
					serviceBounded = bindService(bindIntent, gpsServiceConnection, Context.BIND_AUTO_CREATE);
				} catch (Exception e) {
				}
			}

			registerCompassChangeReceiver();
			registerCurrentTimeChangeReceiver();
			registerElapsedTimeChangeReceiver();
			registerGpsLevelChangeReceiver();
			registerGpsStatusChangeReceiver();
			registerGpsLocationReceiver();
			registerAgpsStatusChangeReceiver();
			registerAltitudeChangeReceiver();
			// Broadcasts sent while paused were lost, so the screen shows the service's state again.
			onGpsLevelChange();
			onAgpsStatusChange();
			reshow();

			// This starts the service explicitly as well, so it keeps running after the activity
			// unbinds in onPause.
			if (!GpsService.isRunning()) {
				startService();
			}

			// The "***" default never equals a real version name. Trace on a fresh install: the
			// first resume shows What's New, saves the version and sets first_time to true. The
			// resume after returning finds equal versions and first_time true, so it shows Help
			// and stores false. Later resumes show neither.
			final String sharedVersion = mSharedPrefs.getString("version", "***");
			final String currentVersion = Util.getVersionName(getApplicationContext());
			if (!sharedVersion.equals(currentVersion)) {
				// Both flags are cleared so that launching the info screen keeps the service
				// running without a notification.
				setShutdownService(false);
				setShowNotification(false);
				Intent intent = new Intent(this, WhatsnewActivity.class);
				startActivityForResult(intent, WHATSNEW_ACTIVITY);

				final Editor editor = mSharedPrefs.edit();
				editor.putString("version", Util.getVersionName(getApplicationContext()));
				editor.putBoolean("first_time", true);
				editor.commit();

			} else {
				boolean firstTime = mSharedPrefs.getBoolean("first_time", true);
				if (firstTime) {
					setShutdownService(false);
					setShowNotification(false);
					Intent intent = new Intent(this, HelpActivity.class);
					startActivityForResult(intent, HELP_ACTIVITY);
					final Editor editor = mSharedPrefs.edit();
					editor.putBoolean("first_time", false);
					editor.commit();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		synchronized (this) {
			// _finish records whether this screen should be finished after cleanup.
			boolean _finish = false;
			boolean keepAlive = Util.loadKeepServiceAliveFromPrefs(getApplicationContext());
			// A notification is wanted only when the user is leaving by an unplanned path and the
			// keep-alive preference is on.
			boolean _showNotification = isShowNotification() && Util.loadKeepServiceAliveFromPrefs(getApplicationContext());
			// Worked cases: with a pending notification and keep-alive off, the service is marked
			// for shutdown. With keep-alive on, the block below shows the notification and cancels
			// the shutdown. With both flags false, neither happens and the activity is not
			// finished.
			if (isShowNotification() && !keepAlive) {
				setShutdownService(true);
				_finish = true;
			}

			keepScreenOff();

			// If the service instance is still null, no notification is shown and the shutdown
			// flag keeps its value.
			if (_showNotification && gpsService != null) {
				// MONITORING_STOPPED selects NOTIFICATION_ACTIVE; every other state uses
				// NOTIFICATION_MONITORING.
				if (GpsService.getMonitoring() != GpsService.MONITORING_STOPPED) {
					gpsService.showNotification(getApplicationContext(), GpsService.NOTIFICATION_MONITORING);
				} else {
					gpsService.showNotification(getApplicationContext(), GpsService.NOTIFICATION_ACTIVE);
				}
				setShutdownService(false);
				_finish = true;
			}

			// The activity must unbind before the service can stop, because a bound service
			// outlives stopService until its clients unbind.
			if (serviceBounded) {
				unbindService(gpsServiceConnection);
				serviceBounded = false;
			}

			if (isShutdownService() && GpsService.isRunning()) {
				stopService();
			}

			// This is the counterpart to enable in onResume; otherwise sensor events would keep
			// arriving while the screen is paused.
			orientationEventListener.disable();

			unregisterCompassChangeReceiver();
			unregisterCurrentTimeChangeReceiver();
			unregisterElapsedTimeChangeReceiver();
			unregisterGpsLevelChangeReceiver();
			unregisterGpsStatusChangeReceiver();
			unregisterGpsLocationReceiver();
			unregisterAgpsStatusChangeReceiver();
			unregisterAltitudeChangeReceiver();

			// Finishing here means the next visit recreates the screen from onCreate instead of
			// resuming it.
			if (_finish) {
				finish();
			}
		}
		super.onPause();
	}

	/**
	 * reload runs after Settings returns, and reshow runs after it there. reshow also runs on
	 * every resume and after a confirmed preference dialog.
	 */
	protected abstract void reload();

	protected abstract void reshow();

	/**
	 * This hook runs only when the exit dialog is confirmed, just before finish; the base version
	 * does nothing.
	 */
	protected void uninit() {
	}

	/**
	 * Wrapper over Context.startService for GpsService. A SecurityException is swallowed, so the
	 * caller gets no signal when the start is refused.
	 */
	public void startService() {
		try {
			startService(new Intent(this, GpsService.class));
		} catch (SecurityException e) {
		}
	}

	/**
	 * This is the counterpart of startService above and also swallows a SecurityException.
	 */
	public void stopService() {
		try {
			stopService(new Intent(this, GpsService.class));
		} catch (SecurityException e) {
		}
	}

	public void setShutdownService(boolean shutdownService) {
		mShutdownService = shutdownService;
	}

	public void setShowNotification(boolean showNotification) {
		mShowNotification = showNotification;
	}

	public boolean isShutdownService() {
		return mShutdownService;
	}

	public boolean isShowNotification() {
		return mShowNotification;
	}

	/**
	 * This does nothing while the service is unbound; the stored speech language, English by
	 * default, is otherwise handed to the service.
	 */
	private void changeSpeechLanguage() {
		if (gpsService != null) {
			final String speechLanguage = mSharedPrefs.getString("speech_language", "en");
			gpsService.assignSpeechLocale(speechLanguage);
		}
	}

	/**
	 * Ads appear only in the ad-supported build. Existing children are removed first, so calling
	 * this again replaces the banner instead of stacking a second one.
	 */
	protected void showAdmob(LinearLayout admobLayout) {
		if (isAdmobVersion()) {
			AdView adView = new AdView(this, AdSize.BANNER, MY_ADMOB_UNIT_ID);
			AdRequest adRequest = new AdRequest();
			if (admobTest) {
				// Test ads are requested for the emulator only when setAdmobTest was called with
				// true.
				adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
			}
			admobLayout.removeAllViews();
			admobLayout.addView(adView);
			adView.loadAd(adRequest);
		}
	}

	/**
	 * This stores the page index under "last_page". commit writes synchronously, so the value is
	 * on disk when this returns.
	 */
	protected void setLastPage(int lastPage) {
		final Editor editor = mSharedPrefs.edit();
		editor.putInt("last_page", lastPage);
		editor.commit();
	}

	private void keepScreenOn() {
		// The flag is cleared explicitly when the preference is off, so turning the setting off
		// takes effect on the next resume.
		boolean keepScreenOn = mSharedPrefs.getBoolean("keepScreenOn", false);
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			keepScreenOff();
		}
	}

	private void keepScreenOff() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Every item clears both flags so that opening the sub-screen neither stops the service
		// nor shows a notification. The method returns false even for handled items.
		switch (item.getItemId()) {
		case R.id.menu_whatsnew:
			setShutdownService(false);
			setShowNotification(false);
			intent = new Intent(this, WhatsnewActivity.class);
			startActivityForResult(intent, WHATSNEW_ACTIVITY);
			break;

		case R.id.menu_help:
			setShutdownService(false);
			setShowNotification(false);
			intent = new Intent(this, HelpActivity.class);
			startActivityForResult(intent, HELP_ACTIVITY);
			break;

		case R.id.menu_settings:
			setShutdownService(false);
			setShowNotification(false);
			intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, SETTINGS_ACTIVITY);
			break;

		case R.id.menu_info:
			setShutdownService(false);
			setShowNotification(false);
			intent = new Intent(this, InfoActivity.class);
			startActivityForResult(intent, INFO_ACTIVITY);
			break;

		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);

		// The coordinate unit is reloaded after any sub-screen returns, because Settings or a
		// picker may have switched UTM on or off.
		loadUtmFromPrefs();
		
		switch (requestCode) {
		case SETTINGS_ACTIVITY:
			// Order matters here: language and speech settings are reapplied first. The service
			// refreshes its AGPS, pressure-sensor and altitude state only while bound, then the
			// subclass reloads its data before redrawing.
			Util.setLanguage(getApplicationContext());
			changeSpeechLanguage();
			setCurrentTimeSpeechVoice();
			if (gpsService != null) {
				gpsService.setAgpsStatus();
				gpsService.loadUsePressureSensorFromPrefs();
				gpsService.detectAltitudeType();
			}
			reload();
			reshow();
			break;

		case LANGERROR_ACTIVITY:
			// After the language error screen closes, the subclass gets another chance to check
			// whether speech is available.
			onCanSpeech();
			break;
		}
	}

	/**
	 * This reads intervals stored as strings by the preference screens and parses them. A value
	 * that is not a number throws NumberFormatException; the defaults give 5 for current time and
	 * 1 for elapsed time.
	 */
	protected void setCurrentTimeSpeechVoice() {
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final boolean enabled = sharedPrefs.getBoolean("enabledcurrenttimespeech", true);
		final String interval = sharedPrefs.getString("intervalSpeechCurrentTime_preference", "5");

		GpsService.setCurrentTimeSpeechEnabled(enabled);
		GpsService.setCurrentTimeSpeechInterval(Integer.valueOf(interval));
		GpsService.setElapsedTimeSpeechInterval(Integer.valueOf(sharedPrefs.getString("speechinterval_preference", "1")));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The background is reassigned and the app language is applied again after each
		// configuration change.
		assignBackground();
		String newLanguage = Util.setLanguage(getApplicationContext());
		// The speech locale is reassigned only when the returned language differs, ignoring case,
		// from the one recorded in onCreate.
		if (!mCurrentLanguage.equalsIgnoreCase(newLanguage)) {
			mCurrentLanguage = newLanguage;
			changeSpeechLanguage();
		}
	}

	@Override
	public Display getDisplay() {
		return mDisplay;
	}

	public int getScreenSize() {
		return mScreenSize;
	}

	/**
	 * MapActivity requires this method; false states that no route is shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	public static boolean isLimitVersion() {
		return limitVersion;
	}

	public static void setLimitVersion(boolean _limitVersion) {
		limitVersion = _limitVersion;
	}

	public static boolean isAdmobVersion() {
		return admobVersion;
	}

	public static void setAdmobVersion(boolean _admobVersion) {
		admobVersion = _admobVersion;
	}

	public static void setAdmobTest(boolean _admobTest) {
		admobTest = _admobTest;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		DialogPrefs dialogPrefs;

		// Each case builds a DialogPrefs bound to one preference key with its default, title,
		// summary and the entry and value arrays. It then wraps the result with showDialogPrefs so
		// a confirmed choice redraws the screen.
		switch (id) {
		case DIALOG_TIME_SIGNAL:
			dialogPrefs = new DialogPrefs(this);
			dialogPrefs.setIcon(android.R.drawable.ic_menu_more);
			dialogPrefs.setSharedPrefsKey("intervalSpeechCurrentTime_preference", "5");
			dialogPrefs.setSharedPrefsTitle(R.string.prefs_title_intervalcurrenttimespeech);
			dialogPrefs.setSharedPrefsSubtitle(R.string.prefs_summary_intervalcurrenttimespeech);
			dialogPrefs.setSharedPrefsEntries(R.array.entries_intervalcurrenttimespeech);
			dialogPrefs.setSharedPrefsValues(R.array.values_intervalcurrenttimespeech);
			dialog = showDialogPrefs(dialogPrefs);
			break;

		case DIALOG_ELAPSTIME:
			dialogPrefs = new DialogPrefs(this);
			dialogPrefs.setIcon(android.R.drawable.ic_menu_more);
			dialogPrefs.setSharedPrefsKey("speechinterval_preference", "1");
			dialogPrefs.setSharedPrefsTitle(R.string.prefs_title_speechinterval);
			dialogPrefs.setSharedPrefsSubtitle(R.string.prefs_summary_speechinterval);
			dialogPrefs.setSharedPrefsEntries(R.array.entries_speechinterval_preference);
			dialogPrefs.setSharedPrefsValues(R.array.values_speechinterval_preference);
			dialog = showDialogPrefs(dialogPrefs);
			break;

		case DIALOG_COORDINATES:
			dialogPrefs = new DialogPrefs(this);
			dialogPrefs.setIcon(android.R.drawable.ic_menu_more);
			dialogPrefs.setSharedPrefsKey("coordinates_units_preference", "DM");
			dialogPrefs.setSharedPrefsTitle(R.string.prefs_title_coordinates_units);
			dialogPrefs.setSharedPrefsSubtitle(R.string.prefs_dialog_coordinates_units);
			dialogPrefs.setSharedPrefsEntries(R.array.entries_coordinates_units_preference);
			dialogPrefs.setSharedPrefsValues(R.array.values_coordinates_units_preference);
			dialog = showDialogPrefs(dialogPrefs);

			break;
		case DIALOG_SPEED_DISTANCE:
			dialogPrefs = new DialogPrefs(this);
			dialogPrefs.setIcon(android.R.drawable.ic_menu_more);
			dialogPrefs.setSharedPrefsKey("speeddistance_units_preference", "met");
			dialogPrefs.setSharedPrefsTitle(R.string.prefs_title_speeddistance_units);
			dialogPrefs.setSharedPrefsSubtitle(R.string.prefs_dialog_speeddistance_units);
			dialogPrefs.setSharedPrefsEntries(R.array.entries_speeddistance_units_preference);
			dialogPrefs.setSharedPrefsValues(R.array.values_speeddistance_units_preference);
			dialog = showDialogPrefs(dialogPrefs);

			break;
		case DIALOG_ALTITUDE:
			dialogPrefs = new DialogPrefs(this);
			dialogPrefs.setIcon(android.R.drawable.ic_menu_more);
			dialogPrefs.setSharedPrefsKey("altitude_units_preference", "met");
			dialogPrefs.setSharedPrefsTitle(R.string.prefs_title_altitude_units);
			dialogPrefs.setSharedPrefsSubtitle(R.string.prefs_dialog_altitude_units);
			dialogPrefs.setSharedPrefsEntries(R.array.entries_altitude_units_preference);
			dialogPrefs.setSharedPrefsValues(R.array.values_altitude_units_preference);
			dialog = showDialogPrefs(dialogPrefs);

			break;
		case DIALOG_ACCURACY:
			dialogPrefs = new DialogPrefs(this);
			dialogPrefs.setIcon(android.R.drawable.ic_menu_more);
			dialogPrefs.setSharedPrefsKey("accuracy_units_preference", "met");
			dialogPrefs.setSharedPrefsTitle(R.string.prefs_title_accuracy_units);
			dialogPrefs.setSharedPrefsSubtitle(R.string.prefs_dialog_accuracy_units);
			dialogPrefs.setSharedPrefsEntries(R.array.entries_accuracy_units_preference);
			dialogPrefs.setSharedPrefsValues(R.array.values_accuracy_units_preference);
			dialog = showDialogPrefs(dialogPrefs);

			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * The dismiss listener redraws only when the dialog reports that the user confirmed.
	 * Cancelling leaves the screen as it was.
	 */
	private Dialog showDialogPrefs(DialogPrefs dialogPrefs) {
		Dialog result = dialogPrefs.create();
		result.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (dialogPrefs.isOk()) {
					reshow();
				}
			}
		});
		return result;
	}

	@Override
	public void onBackPressed() {
		// The exit confirmation appears only while monitoring is stopped and alerts are on.
		// Confirming sets shutdown and clears the notification, so the following onPause stops the
		// service.
		if (mAlertOnExit && GpsService.getMonitoring() == GpsService.MONITORING_STOPPED) {
			// The language is applied again so the dialog strings come out in the chosen locale.
			Util.setLanguage(getApplicationContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.exit_title).setMessage(R.string.exit_message)
					.setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							setShowNotification(false);
							setShutdownService(true);
							uninit();
							finish();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// In all other cases the default back behaviour finishes the activity, and onPause
			// then applies the flags set in onResume.
			super.onBackPressed();
		}
	}

	protected int getOrientation() {
		return getWindowManager().getDefaultDisplay().getOrientation();
	}

	protected void setAlertOnExit(boolean alertOnExit) {
		mAlertOnExit = alertOnExit;
	}

	protected void onCanSpeech() {
	}

	/**
	 * This delegates to the service's static state, so it works even while the service is unbound.
	 */
	public boolean canSpeech() {
		return GpsService.canSpeech();
	}

	/**
	 * The unsupported language is saved first, under "unsupported_speech_language". Both flags are
	 * then cleared so that opening the error screen keeps the service running without a
	 * notification.
	 */
	protected void showLangErrorActivity() {
		final String speechLanguage = mSharedPrefs.getString("speech_language", "en");
		Editor editor = mSharedPrefs.edit();
		editor.putString("unsupported_speech_language", speechLanguage);
		editor.commit();
		setShowNotification(false);
		setShutdownService(false);
		Intent intent = new Intent(this, LangErrorActivity.class);
		startActivityForResult(intent, LANGERROR_ACTIVITY);
	}

	/**
	 * Both outcomes of the service's language check call the same hook. A subclass that must tell
	 * them apart can query canSpeech().
	 */
	OnLanguageResult onLanguageResult = new OnLanguageResult() {
		@Override
		public void onOk() {
			onCanSpeech();
		}

		@Override
		public void onKo() {
			onCanSpeech();
		}
	};

	/**
	 * Each register method creates a new receiver for one service action and stores it in its
	 * field. The matching unregister method checks that field for null and clears it, so a second
	 * unregister does nothing.
	 */
	public void registerCompassChangeReceiver() {
		IntentFilter compassChangeFilter = new IntentFilter("com.soldario.service.gps.intentfilter.COMPASS_CHANGE");
		compassChangeReceiver = new CompassChangeReceiver();
		registerReceiver(compassChangeReceiver, compassChangeFilter);
	}

	public void unregisterCompassChangeReceiver() {
		if (compassChangeReceiver != null) {
			unregisterReceiver(compassChangeReceiver);
			compassChangeReceiver = null;
		}
	}

	public void registerCurrentTimeChangeReceiver() {
		IntentFilter currentTimeChangeFilter = new IntentFilter("com.soldario.service.gps.intentfilter.CURRENT_TIME_CHANGE");
		currentTimeChangeReceiver = new CurrentTimeChangeReceiver();
		registerReceiver(currentTimeChangeReceiver, currentTimeChangeFilter);
	}

	public void unregisterCurrentTimeChangeReceiver() {
		if (currentTimeChangeReceiver != null) {
			unregisterReceiver(currentTimeChangeReceiver);
			currentTimeChangeReceiver = null;
		}
	}

	public void registerElapsedTimeChangeReceiver() {
		IntentFilter elapsedTimeChangeFilter = new IntentFilter("com.soldario.service.gps.intentfilter.ELAPSED_TIME_CHANGE");
		elapsedTimeChangeReceiver = new ElapsedTimeChangeReceiver();
		registerReceiver(elapsedTimeChangeReceiver, elapsedTimeChangeFilter);
	}

	public void unregisterElapsedTimeChangeReceiver() {
		if (elapsedTimeChangeReceiver != null) {
			unregisterReceiver(elapsedTimeChangeReceiver);
			elapsedTimeChangeReceiver = null;
		}
	}

	public void registerGpsLevelChangeReceiver() {
		IntentFilter gpsLevelChangeFilter = new IntentFilter("com.soldario.service.gps.intentfilter.GPS_LEVEL_CHANGE");
		gpsLevelChangeReceiver = new GpsLevelChangeReceiver();
		registerReceiver(gpsLevelChangeReceiver, gpsLevelChangeFilter);
	}

	public void unregisterGpsLevelChangeReceiver() {
		if (gpsLevelChangeReceiver != null) {
			unregisterReceiver(gpsLevelChangeReceiver);
			gpsLevelChangeReceiver = null;
		}
	}

	public void registerGpsStatusChangeReceiver() {
		IntentFilter gpsStatusChangeFilter = new IntentFilter("com.soldario.service.gps.intentfilter.GPS_STATUS_CHANGE");
		gpsStatusChangeReceiver = new GpsStatusChangeReceiver();
		registerReceiver(gpsStatusChangeReceiver, gpsStatusChangeFilter);
	}

	public void unregisterGpsStatusChangeReceiver() {
		if (gpsStatusChangeReceiver != null) {
			unregisterReceiver(gpsStatusChangeReceiver);
			gpsStatusChangeReceiver = null;
		}
	}

	public void registerGpsLocationReceiver() {
		IntentFilter gpsLocationFilter = new IntentFilter("com.soldario.service.gps.intentfilter.GPS_LOCATION");
		gpsLocationReceiver = new GpsLocationReceiver();
		registerReceiver(gpsLocationReceiver, gpsLocationFilter);
	}

	public void unregisterGpsLocationReceiver() {
		if (gpsLocationReceiver != null) {
			unregisterReceiver(gpsLocationReceiver);
			gpsLocationReceiver = null;
		}
	}

	public void registerAgpsStatusChangeReceiver() {
		IntentFilter agpsStatusChangeFilter = new IntentFilter("com.soldario.service.gps.intentfilter.AGPS_STATUS_CHANGE");
		agpsStatusChangeReceiver = new AgpsStatusChangeReceiver();
		registerReceiver(agpsStatusChangeReceiver, agpsStatusChangeFilter);
	}

	public void unregisterAgpsStatusChangeReceiver() {
		if (agpsStatusChangeReceiver != null) {
			unregisterReceiver(agpsStatusChangeReceiver);
			agpsStatusChangeReceiver = null;
		}
	}

	public void registerAltitudeChangeReceiver() {
		IntentFilter altitudeChangeFilter = new IntentFilter("com.soldario.service.gps.intentfilter.ALTITUDE_FILTER");
		altitudeChangeReceiver = new AltitudeChangeReceiver();
		registerReceiver(altitudeChangeReceiver, altitudeChangeFilter);
	}

	public void unregisterAltitudeChangeReceiver() {
		if (altitudeChangeReceiver != null) {
			unregisterReceiver(altitudeChangeReceiver);
			altitudeChangeReceiver = null;
		}
	}

	/**
	 * The status is read from the service's static state, not from the broadcast, so this can be
	 * called at any time; a null view is ignored.
	 */
	protected void showAgpsStatus(TextView tvAgpsStatus) {
		if (tvAgpsStatus != null) {
			int agpsStatus = GpsService.getAgpsStatus();
			// AGPS states other than the four AGPS_STATUS_ values leave the previous text in place.
			switch (agpsStatus) {
			case GpsService.AGPS_STATUS_NO_PREFS:
				tvAgpsStatus.setText("J");
				break;
			case GpsService.AGPS_STATUS_NO_SYSTEM:
				tvAgpsStatus.setText("J c");
				break;
			case GpsService.AGPS_STATUS_ENABLED:
				tvAgpsStatus.setText("J a");
				break;
			case GpsService.AGPS_STATUS_DISABLED:
				tvAgpsStatus.setText("J b");
				break;

			}
		}
	}

	/**
	 * The level is read from the service's static state and shown as a word with its matching
	 * colour resource. A null view is ignored.
	 */
	protected void showGpsLevel(TextView tvGpsLevel) {
		if (tvGpsLevel != null) {
			int gpsLevel = GpsService.getGpsLevel();
			// Levels other than the four GPS_LEVEL_ values leave the text and colour unchanged.
			switch (gpsLevel) {
			case GpsService.GPS_LEVEL_OFF:
				tvGpsLevel.setText("OFF");
				tvGpsLevel.setTextColor(getResources().getColor(R.color.gpsOff));
				break;
			case GpsService.GPS_LEVEL_ON:
				tvGpsLevel.setText("ON");
				tvGpsLevel.setTextColor(getResources().getColor(R.color.gpsOn));
				break;
			case GpsService.GPS_LEVEL_WAIT:
				tvGpsLevel.setText("WAIT");
				tvGpsLevel.setTextColor(getResources().getColor(R.color.gpsWait));
				break;
			case GpsService.GPS_LEVEL_AGPS:
				tvGpsLevel.setText("AGPS");
				tvGpsLevel.setTextColor(getResources().getColor(R.color.gpsAgps));
				break;
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// The volume keys adjust the music stream and report the key as handled. Without this they
		// would change the default stream, not the music stream that speech plays on.
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			// This hook runs after the volume changes, so a subclass can read the new level
			// through getCurrentVolume().
			adjustVolume();
			result = true;
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			adjustVolume();
			result = true;
			break;
		default:
			// All other keys go to the default handling, whose result is returned.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void adjustVolume() {
	}

	protected int getCurrentVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	protected void loadUtmFromPrefs() {
		// An exact match is needed: "UTM" gives true, while the default "DM" or any other value
		// gives false.
		isUtm = mSharedPrefs.getString("coordinates_units_preference", "DM").equals("UTM");
	}

	protected void assignBackground() {
		// Screens whose layout has no container view are left unchanged.
		container = (ViewGroup) findViewById(R.id.container);
		if (container != null) {
			final String _backgroundCode = mSharedPrefs.getString("background", "cls01");
			if (backgroundImage == null || backgroundCode == null || !backgroundCode.equals(_backgroundCode)) {
				// Example: the default code "cls01" looks up drawable bg_img_cls01. An id of 0
				// means no such resource, so the cache keeps its previous code and image.
				final int id = getResources().getIdentifier("bg_img_" + _backgroundCode, "drawable", getPackageName());
				if (id > 0) {
					backgroundCode = _backgroundCode;
					final Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
					backgroundImage = new BitmapDrawable(getResources(), bmp);
					backgroundImage.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				}
			}
			// The cached drawable is applied even when it was not rebuilt, and it stays null if no
			// background has been found yet.
			container.setBackgroundDrawable(backgroundImage);
		}
	}

	protected View inflate(ViewGroup root, int layoutId) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When root is not null, the new views are attached to it and root itself is returned.
		// When root is null, the inflated view is returned unattached.
		return inflater.inflate(layoutId, root);
	}
}
