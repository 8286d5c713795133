/*
 * Drives the options menu, the settings screen and the first-run screens on top of a started
 * GpsService. start opens SkyActivity and closes whatever screen it launched. choose taps a
 * preference row by key and then an entry in its dialog by text. assertStopped reads Robolectric's
 * record of stopped services, and each read removes what it returns. Tests turn keep_service_alive
 * off when pausing a screen has to show whether the service was stopped.
 */
package com.soldario.gps.test.ui;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.LocationManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.gps.test.AppHost;
import com.soldario.gps.test.pro.R;
import com.soldario.service.GpsService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	@Rule
	public AppHost host = new AppHost();

	/** Starts Sky; closes the screen it opens with OK, which must keep the service. */
	private Activity start() {
		// follow gives the screen Sky started, or null when it started none, which is how the
		// tests tell that the first-run screens are done.
		Activity dialog = host.follow(host.open(SkyActivity.class));
		if (dialog != null) {
			dialog.findViewById(R.id.btnOk).performClick();
			assertTrue(dialog.isFinishing());
			// Pausing the dialog stands for leaving it; no stopped service may be recorded after
			// OK.
			host.controller(dialog).pause();
			assertNull(shadowOf(host.app).getNextStoppedService());
		}
		return dialog;
	}

	/** Taps the preference, then the entry in its list (none for a check box). */
	private void choose(PreferenceActivity settings, String key, String entry) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Every row whose key matches is clicked; a key that matches no row clicks nothing.
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
				list.performItemClick(list, i, i);
			}
		}
		// Idling lets the click open the list preference's dialog before getLatestAlertDialog
		// reads it.
		host.idle();
		if (entry != null) {
			// The entry is matched by its shown text, such as "Feet" or "Français", not by its
			// stored value.
			list = ShadowAlertDialog.getLatestAlertDialog().getListView();
			for (int i = 0; i < list.getCount(); i++) {
				if (entry.equals(list.getItemAtPosition(i).toString())) {
					list.performItemClick(list, i, i);
				}
			}
			host.idle();
		}
	}

	private void assertStopped(boolean stopped) {
		// Only presence is compared, not which service was stopped; getNextStoppedService takes
		// the record off the queue, so a later call sees only newer stops.
		assertEquals(stopped, shadowOf(host.app).getNextStoppedService() != null);
	}

	@Test
	public void firstRunShowsWhatsNewThenHelpEachClosingWithOk() {
		host.startService();
		host.prefs().edit().putBoolean("keep_service_alive", false).commit();
		// On the first run, WhatsnewActivity shows first, then HelpActivity on the next start,
		// then nothing.
		assertTrue(start() instanceof WhatsnewActivity);
		assertTrue(start() instanceof HelpActivity);
		assertNull(start());
		// a new version shows both again
		host.prefs().edit().putString("version", "0.9").commit();
		assertTrue(start() instanceof WhatsnewActivity);
		assertTrue(start() instanceof HelpActivity);
	}

	@Test
	public void eachMenuItemOpensItsScreenKeepingTheService() {
		host.pastFirstRun().startService();
		host.prefs().edit().putBoolean("keep_service_alive", false).commit();
		SkyActivity sky = host.open(SkyActivity.class);
		int[] items = { R.id.menu_whatsnew, R.id.menu_help, R.id.menu_settings, R.id.menu_info };
		Class<?>[] screens = { WhatsnewActivity.class, HelpActivity.class, SettingsActivity.class, InfoActivity.class };
		// A null entry skips the text check for settings; the info screen shows the app name with
		// version 1.0.
		String[] texts = { sky.getString(R.string.whatsnew_text), sky.getString(R.string.help_text), null, "GPS Test 1.0" };
		for (int i = 0; i < items.length; i++) {
			sky.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, items[i], 0);
			Activity screen = host.follow(sky);
			assertEquals(screens[i], screen.getClass());
			if (texts[i] != null) {
				assertEquals(texts[i], ((TextView) screen.findViewById(R.id.tvText)).getText().toString());
			}
		}
		// keep_service_alive is off, yet pausing Sky after it has opened these screens records no
		// stop.
		host.controller(sky).pause();
		assertStopped(false);
	}

	@Test
	public void feetLanguageAndAgpsChosenInSettingsShowOnNavigationOnReturn() {
		// The network provider is enabled so the later networkFix reaches the service.
		shadowOf(host.locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		host.pastFirstRun().startService();
		NavigationActivity navigation = host.open(NavigationActivity.class);
		// An accuracy of 10 m becomes 10 / 0.3048 = 32.8 ft once Feet is chosen.
		host.fix(45.5, 9.2, 120, 10, 0);
		navigation.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_settings, 0);
		host.controller(navigation).pause();
		SettingsActivity settings = (SettingsActivity) host.follow(navigation);
		choose(settings, "accuracy_units_preference", "Feet");
		choose(settings, "language", "Français");
		choose(settings, "speech_language", "Italiano");
		choose(settings, "agps", null);
		// The app's locale is still English while settings are open; the chosen language takes
		// effect after returning.
		assertEquals("en", host.app.getResources().getConfiguration().locale.getLanguage());
		settings.onBackPressed();
		// Navigation gets the settings' result code before it resumes, and the resume is where the
		// new units and language show.
		shadowOf(navigation).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
		host.controller(navigation).resume();
		assertEquals("32.8", ((TextView) navigation.findViewById(R.id.tvAccuracy)).getText().toString());
		assertEquals("ft", ((TextView) navigation.findViewById(R.id.umAccuracy)).getText().toString());
		assertEquals("fr", host.app.getResources().getConfiguration().locale.getLanguage());
		// the speech language keeps to the speech texts
		RoboMenu menu = new RoboMenu(navigation);
		navigation.onCreateOptionsMenu(menu);
		// The menu is in French, the interface language, while Italiano chosen for speech_language
		// does not change it.
		assertEquals("Paramètres", menu.findItem(R.id.menu_settings).getTitle().toString());
		// AGPS off in the settings
		assertEquals("J", ((TextView) navigation.findViewById(R.id.tvAgpsStatus)).getText().toString());
		host.networkFix(46, 10);
		// With AGPS turned off, the network fix leaves the service's GPS level at GPS_LEVEL_ON.
		assertEquals(GpsService.GPS_LEVEL_ON, GpsService.getGpsLevel());
	}

	@Test
	public void landscapeChosenInSettingsTurnsTheNextScreens() {
		host.pastFirstRun().startService();
		// The orientation chosen once in settings is applied by screens opened afterwards, checked
		// here on Sky and Help.
		choose(host.open(SettingsActivity.class), "screen_orientation", "Landscape");
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, host.open(SkyActivity.class).getRequestedOrientation());
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, host.open(HelpActivity.class).getRequestedOrientation());
	}

	@Test
	public void leavingAScreenStopsTheServiceUnlessKeptAliveWithTheNotification() {
		GpsService service = host.pastFirstRun().startService();
		SettingsActivity settings = host.open(SettingsActivity.class);
		for (Class<? extends Activity> screen : new Class[] { HelpActivity.class, SkyActivity.class }) {
			// choose on a check box toggles it, so each round turns keep_service_alive off and
			// then on again. The first pause records a stop, which shows the preference starts on.
			choose(settings, "keep_service_alive", null);
			host.controller(host.open(screen)).pause();
			assertStopped(true);
			choose(settings, "keep_service_alive", null);
			host.controller(host.open(screen)).pause();
			assertStopped(false);
			// While the service is kept alive it stays in the foreground, with the
			// notification_active text.
			assertFalse(shadowOf(service).isForegroundStopped());
			assertEquals(host.app.getString(R.string.notification_active), shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
		}
	}

	@Test
	public void backAsksToExitOnlyWithMonitoringStoppedAndYesStopsTheService() {
		GpsService service = host.pastFirstRun().startService();
		// With monitoring running, Back finishes Sky at once and shows no exit dialog.
		service.startMonitoring();
		SkyActivity sky = host.open(SkyActivity.class);
		sky.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(sky.isFinishing());
		service.stopMonitoring();
		sky = host.open(SkyActivity.class);
		sky.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sky.getString(R.string.exit_message), shadowOf(exit).getMessage().toString());
		// Yes on the exit dialog finishes Sky, and pausing it then records the service as stopped.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		assertTrue(sky.isFinishing());
		host.controller(sky).pause();
		assertStopped(true);
	}
}
