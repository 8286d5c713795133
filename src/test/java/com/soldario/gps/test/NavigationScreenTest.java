/*
 * Tests NavigationActivity through AppHost: the long-click units dialogs and the values they
 * redraw, the screen opened when the chosen speech language is unavailable, and the foreground
 * notification kept when the screen pauses with keep_service_alive on. The last test checks
 * CoordinateConversion.latLon2UTM directly, with no service or screen.
 */
package com.soldario.gps.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.ui.LangErrorActivity;
import com.soldario.gps.test.ui.NavigationActivity;
import com.soldario.gps.test.utilities.CoordinateConversion;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The navigation screen: units dialogs, the speech language error and the notification on leaving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.soldario")
public class NavigationScreenTest {
	@Rule
	public AppHost host = new AppHost();

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Long-clicks the view and picks the item; returns the item checked before. */
	int choose(Activity screen, int id, int item) {
		screen.findViewById(id).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Read before the click, so callers can check which item the preference held before.
		int checked = dialog.getListView().getCheckedItemPosition();
		shadowOf(dialog).clickOnItem(item);
		host.idle();
		return checked;
	}

	@Test
	public void unitsDialogsRedrawTheScreen() {
		host.pastFirstRun().startService();
		NavigationActivity screen = host.open(NavigationActivity.class);
		host.fix(45, 9, 100, 5, 10);
		screen.findViewById(R.id.btnStart).performClick();
		// The second fix is 0.0185° north of the first, at 10 m/s.
		host.fix(45.0185, 9, 100, 5, 10);

		assertEquals(0, choose(screen, R.id.lySpeedDistance, 1));
		assertEquals("imp", host.prefs().getString("speeddistance_units_preference", ""));
		assertEquals("1.2 mi", text(screen, R.id.tvDistance) + " " + text(screen, R.id.umDistance));
		// 10 m/s × 3600 s / 1609.344 m = 22.37 mi/h, shown as 22.4.
		assertEquals("22.4 mi/h", text(screen, R.id.tvSpeed) + " " + text(screen, R.id.umSpeed));

		assertEquals(1, choose(screen, R.id.lyCoordinates, 3));
		// Longitude 9° is the central meridian of zone 32, so the easting is the 500000 m false
		// easting; the northing is 2055 m above that of 45° in the last test.
		assertEquals("32T 500000 4985005", text(screen, R.id.tvUtm));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvUtm).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tvLatitude).getVisibility());
		screen.findViewById(R.id.btnStop).performClick();
	}

	@Test
	public void unavailableSpeechLanguageOpensLangError() {
		host.pastFirstRun().prefs().edit().putString("speech_language", "ru").commit();
		host.startService();
		// onInit is called by hand with SUCCESS on the speech engine created when the service
		// started.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		NavigationActivity screen = host.open(NavigationActivity.class);

		Activity error = host.follow(screen);
		assertTrue(error instanceof LangErrorActivity);
		assertTrue(text(error, R.id.tvText).contains("\"ru\""));
		// The speaker preference is switched off along with the error.
		assertFalse(host.prefs().getBoolean("speaker", true));
		error.findViewById(R.id.btnOk).performClick();
		assertTrue(error.isFinishing());
	}

	@Test
	public void leavingWithKeepAliveShowsTheNotification() {
		host.pastFirstRun().prefs().edit().putBoolean("keep_service_alive", true).commit();
		host.startService();
		NavigationActivity screen = host.open(NavigationActivity.class);
		host.controller(screen).pause();

		Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
		// The notification's content intent leads back to the navigation screen.
		assertEquals(NavigationActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void utmOfZonesBandsAndHemispheres() {
		CoordinateConversion conversion = new CoordinateConversion();
		// Arguments are degrees × 10^6: 45000000 is 45°N and 9000000 is 9°E.
		assertEquals("32T 500000 4982950", conversion.latLon2UTM(45000000, 9000000));
		assertEquals("56H 334900 6252290", conversion.latLon2UTM(-33856784, 151215297));
		// At 0.5°N 0.5°W the zone is 30, whose central meridian is 3°W; the point lies 2.5° east
		// of it, so its easting is above 500000.
		assertEquals("30N 778265 55318", conversion.latLon2UTM(500000, -500000));
		// 180°E is the meridian of 180°W
		assertEquals("1N 166021 0", conversion.latLon2UTM(0, 180000000));
		// Norway and Svalbard exceptions
		assertEquals("32V 276979 6658157", conversion.latLon2UTM(60000000, 5000000));
		// By the 6° rule 5°E would be zone 31; at 60°N, in band V, it becomes 32. 78.22°N is in
		// band X, where zone 33 spans 9°E to 21°E.
		assertEquals("33X 514813 8683004", conversion.latLon2UTM(78220000, 15650000));
	}
}
