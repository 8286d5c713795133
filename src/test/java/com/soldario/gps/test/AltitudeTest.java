/*
 * Checks the altitude that GpsService reports under each altitude_type: the GPS altitude less the
 * geoid separation taken from NMEA GGA sentences, the GPS altitude unchanged, and the mean of
 * pressure-sensor altitudes. Each test starts the service through AppHost and feeds it NMEA lines,
 * fixes or sensor events, letting the main looper run before it reads the static getters.
 */
package com.soldario.gps.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import com.soldario.service.GpsService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The altitude as the screens read it, GpsService.getAltitude, for each altitude_type. */
@RunWith(RobolectricTestRunner.class)
public class AltitudeTest {
	@Rule public AppHost host = new AppHost();

	private static final String GPGGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";

	/**
	 * The idle after each line lets the service's NMEA listener run before the test reads its
	 * state.
	 */
	private void nmea(String line) {
		shadowOf(host.locationManager).simulateNmeaMessage(line, 0);
		host.idle();
	}

	@Test
	public void gpggaGeoidSeparationCorrectsTheGpsAltitude() {
		host.prefs().edit().putString("altitude_type", "G").commit();
		// Enabled before the service starts, since the network listener is only registered if the
		// provider is on at start.
		shadowOf(host.locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		GpsService service = host.startService();
		nmea(GPGGA);
		// a network fix has no altitude to correct
		host.networkFix(48.1, 11.5);
		assertEquals(-9999, GpsService.getAltitude(), 0);
		// Cleared so that the broadcast check below sees only what the GPS fix sent.
		shadowOf(host.app).clearBroadcastIntents();
		host.fix(48.1, 11.5, 545.4, 5, 0);
		// 545.4 m from the fix less the 46.9 m geoid separation of the GGA line gives 498.5 m.
		assertEquals(498.5, GpsService.getAltitude(), 0.01);
		// the screens hear of the new altitude, though the pressure sensor preference is on
		assertTrue(shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i -> GpsService.ALTITUDE_CHANGE_FILTER.equals(i.getAction())));
		host.prefs().edit().putString("altitude_type", "S").commit();
		// Called directly so the service rereads the preference; with S the fix's own 545.4 m
		// comes back.
		service.detectAltitudeType();
		assertEquals(545.4, GpsService.getAltitude(), 0.01);
	}

	@Test
	public void onlyAGpggaWithAFixChangesTheCorrection() {
		host.startService();
		nmea(GPGGA);
		nmea("$GPGSV,3,1,11,03,03,111,00,04,15,270,00,06,01,010,00,13,06,292,00*74");
		// Fix quality 0 means no fix, so its 12.0 separation must not be taken; the next line has
		// a fix but an empty separation field, and the GSV line is not a GGA at all.
		nmea("$GPGGA,123519,4807.038,N,01131.000,E,0,00,,,M,12.0,M,,*47");
		nmea("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,,M,,*47");
		assertEquals(46.9, GpsService.getGeoidCorrection(), 0);
	}

	@Test
	public void pressureEventsGiveTheMeanPressureAltitude() {
		SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(sensors).addSensor(pressure);
		host.prefs().edit().putString("altitude_type", "P").putBoolean("use_pressure_sensor", true).commit();
		host.startService();
		for (float hPa : new float[] { 1000, 900 }) {
			// The expected altitude is the mean of the two readings, (110.9 + 988.6) / 2 = 549.75.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure).setValues(new float[] { hPa }).build());
		}
		// 110.9 m at 1000 hPa and 988.6 m at 900 hPa
		assertEquals(549.8, GpsService.getAltitude(), 0.1);
	}
}
