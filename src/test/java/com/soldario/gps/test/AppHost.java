package com.soldario.gps.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.soldario.gps.test.utilities.Util;
import com.soldario.service.GpsService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android would under Robolectric: GpsService created, started and bound, screens
 * built and followed, GPS fixes fed to the location manager. As a rule it tears all down after
 * each test, since the app keeps its state in statics.
 */
public class AppHost extends ExternalResource {
	public final Application app = RuntimeEnvironment.getApplication();
	public final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	public ServiceController<GpsService> service;
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	public SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Records the current version as seen, so neither What's new nor Help opens. */
	public AppHost pastFirstRun() {
		prefs().edit().putString("version", Util.getVersionName(app)).putBoolean("first_time", false).commit();
		return this;
	}

	/** Creates, starts and binds GpsService as Android does; Robolectric only records these. */
	public GpsService startService() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent intent = new Intent(app, GpsService.class);
		service = Robolectric.buildService(GpsService.class, intent).create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsService.class), service.get().onBind(intent));
		// Android does not call onServiceDisconnected when a screen unbinds.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		idle();
		return service.get();
	}

	public <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app, screen));
	}

	public <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		idle();
		return controller.get();
	}

	/** Opens the screen that the given one started last, as Android would; null when none. */
	public Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The controller of a screen opened here, to pause, resume or destroy it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> ActivityController<T> controller(T screen) {
		for (ActivityController<? extends Activity> controller : screens) {
			if (controller.get() == screen) {
				return (ActivityController<T>) controller;
			}
		}
		throw new IllegalArgumentException("not opened here: " + screen);
	}

	/** A GPS fix, delivered to the location listeners. */
	public void fix(double latitude, double longitude, double altitude, float accuracy, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		location.setAccuracy(accuracy);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
		idle();
	}

	/** A network (AGPS) fix; the listener is there only if the network provider was on at start. */
	public void networkFix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(locationManager).simulateLocation(location);
		idle();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Draws the screen into a PNG file (needs @GraphicsMode(NATIVE)) and returns the bitmap. */
	public Bitmap screenshot(Activity screen, String path) throws IOException {
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}

	@Override
	protected void after() {
		for (ActivityController<? extends Activity> controller : screens) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already paused, stopped or destroyed by the test
			}
		}
		if (service != null) {
			service.destroy();
		}
	}
}
