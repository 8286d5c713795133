/*
 * Tests the satellite screens against GPS events simulated through the Robolectric location
 * manager: the GPS level text, the satellite counts, the histogram bars, the compass arrow and the
 * menu buttons. AppHost starts GpsService and opens the screens; GNSS status, fixes and sensor
 * events are fed in and the main looper idled before each check. pastFirstRun runs before every
 * test so that no first-run screen opens.
 */
package com.soldario.gps.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Surface;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.ui.HistogramActivity;
import com.soldario.gps.test.ui.MarkerActivity;
import com.soldario.gps.test.ui.NavigationActivity;
import com.soldario.gps.test.ui.ShowMapActivity;
import com.soldario.gps.test.ui.SkyActivity;
import com.soldario.service.GpsService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SkyTest {
	@Rule public AppHost host = new AppHost();

	@Before
	public void start() {
		host.pastFirstRun();
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void gnss(GnssStatus status) {
		shadowOf(host.locationManager).simulateGnssStatus(status);
		host.idle();
	}

	/** Three GPS satellites and one GLONASS, the first GPS and the GLONASS used in the fix. */
	private void satellites() {
		GnssStatus.Builder status = new GnssStatus.Builder();
		for (int svid = 1; svid <= 4; svid++) {
			// Arguments: constellation, svid, C/N0 of 10 × svid dB-Hz, elevation 45°, azimuth 90 ×
			// svid, ephemeris and almanac present, and used in the fix when svid % 3 == 1, which
			// holds for svids 1 and 4 only.
			status.addSatellite(svid < 4 ? GnssStatus.CONSTELLATION_GPS : GnssStatus.CONSTELLATION_GLONASS, svid, 10 * svid, 45, 90 * svid,
					true, true, svid % 3 == 1, false, 0, false, 0);
		}
		gnss(status.build());
	}

	@Test
	public void gpsEventsSetTheLevel() {
		host.startService();
		SkyActivity sky = host.open(SkyActivity.class);
		// WAIT holds until a fix arrives; the events below take the level to OFF when GNSS stops,
		// back to WAIT when it starts and to ON at its first fix.
		assertEquals("WAIT", text(sky, R.id.tvGpsLevel));
		host.fix(45, 9, 100, 5, 0);
		assertEquals("ON", text(sky, R.id.tvGpsLevel));
		shadowOf(host.locationManager).simulateGnssStatusStopped();
		host.idle();
		assertEquals("OFF", text(sky, R.id.tvGpsLevel));
		shadowOf(host.locationManager).simulateGnssStatusStarted();
		host.idle();
		assertEquals("WAIT", text(sky, R.id.tvGpsLevel));
		shadowOf(host.locationManager).simulateGnssStatusFirstFix(1000);
		host.idle();
		assertEquals("ON", text(sky, R.id.tvGpsLevel));
		// GPS switched off in the location settings: the screen shows it on return
		sky.findViewById(R.id.lyGps).performClick();
		host.controller(sky).pause();
		shadowOf(host.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		host.idle();
		host.controller(sky).resume();
		assertEquals("OFF", text(sky, R.id.tvGpsLevel));
	}

	@Test
	public void skyCountsSatellitesUntilGpsStops() {
		host.startService();
		SkyActivity sky = host.open(SkyActivity.class);
		satellites();
		assertEquals("In view: 4", text(sky, R.id.tvSatInView));
		assertEquals("In use: 2", text(sky, R.id.tvSatInUse));
		shadowOf(host.locationManager).simulateGnssStatusStopped();
		host.idle();
		// Once GNSS stops, both counts fall to 0, not only the satellites in use.
		assertEquals("In view: 0", text(sky, R.id.tvSatInView));
		assertEquals("In use: 0", text(sky, R.id.tvSatInUse));
	}

	@Test
	public void histogramDrawsABarPerSatellite() {
		host.startService();
		// none in view when the screen opens
		gnss(new GnssStatus.Builder().build());
		HistogramActivity histogram = host.open(HistogramActivity.class);
		satellites();
		Canvas canvas = new Canvas();
		// Drawn onto a bare Canvas, whose Robolectric shadow records each draw call as text, read
		// below.
		histogram.findViewById(R.id.histogramView).draw(canvas);
		// Captures the two letters after satellite_ in each icon's drawable name and the width it
		// is drawn at.
		Matcher icons = Pattern.compile("drawable/satellite_(..) .* width=([0-9.]+)").matcher(shadowOf(canvas).getDescription());
		String rows = "";
		// Four satellites give four icons, and four bars of two rectangles each make the 8 counted
		// below.
		while (icons.find()) {
			rows += icons.group(1) + " ";
			// the flag takes about half its 23 px box, not a dot
			assertTrue(Float.parseFloat(icons.group(2)) >= 11);
		}
		// the GLONASS satellite (prn 64 + 4) is the last row
		assertEquals("us us us ru ", rows);
		// fill and border of each bar
		assertEquals(8, shadowOf(canvas).getRectPaintHistoryCount());
	}

	@Test
	public void compassEventsTurnTheArrow() {
		SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		host.startService();
		SkyActivity sky = host.open(SkyActivity.class);
		// lying flat with the north to its left: the device looks east
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 9.81f }).build());
		// With north to the device's left its top points east, a heading of 90°, so the arrow
		// turns −90° to point north.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[] { -20, 0, -40 }).build());
		host.idle();
		assertEquals(-90, arrow(sky), 1);
		// back from the location settings and turned on its side, the arrow turns against the screen's
		// rotation as well
		sky.findViewById(R.id.lyGps).performClick();
		// Pause and resume stand for the round trip to the location settings opened by the click.
		host.controller(sky).pause().resume();
		shadowOf(sky.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 9.81f, 0, 0 }).build());
		// Gravity now along +x with the display turned 90°; the expected angle is 270 less the
		// compass degree, brought into −180 to 180 by IEEEremainder to match the range of atan2.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[] { 0, 20, -40 }).build());
		host.idle();
		assertEquals(Math.IEEEremainder(270 - GpsService.getCompassDegree(), 360), arrow(sky), 1);
	}

	/** The angle that the compass arrow turns to. */
	private double arrow(Activity sky) {
		Animation turn = sky.findViewById(R.id.ivCompassArrow).getAnimation();
		// Sizes of 10 px are passed only so the animation is initialized; with its start at 0, the
		// time of 10000 ms reads its state far past the start.
		turn.initialize(10, 10, 10, 10);
		turn.setStartTime(0);
		Transformation end = new Transformation();
		turn.getTransformation(10000, end);
		float[] m = new float[9];
		end.getMatrix().getValues(m);
		// In a rotation matrix MSCALE_X is cos θ and MSKEW_Y is sin θ, so atan2 gives θ; an arrow
		// at −90° has cos 0 and sin −1.
		return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		host.startService();
		Activity screen = host.open(SkyActivity.class);
		screen.findViewById(R.id.lyGps).performClick();
		// The GPS row opens the system location settings, not a screen of the app.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		int[] buttons = { R.id.btnHistogram, R.id.btnNavigation, R.id.btnMap, R.id.btnMarker, R.id.btnSky };
		Class<?>[] screens = { HistogramActivity.class, NavigationActivity.class, ShowMapActivity.class, MarkerActivity.class, SkyActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Each button is tapped on the screen the previous one opened, so the last, back to
			// SkyActivity, is tapped on MarkerActivity.
			screen.findViewById(buttons[i]).performClick();
			screen = host.follow(screen);
			assertEquals(screens[i], screen.getClass());
		}
	}
}
