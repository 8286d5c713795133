/*
 * Switches the language preference to Italian, Croatian and then English, and checks the results
 * on screen. The navigation buttons, the speaker toggle, the options menu title and the settings
 * screen must all show the chosen language. Each round writes the preference before it opens a new
 * NavigationActivity, so the texts come from the language set when the screen is created.
 */
package com.soldario.gps.test.ui;

import static org.junit.Assert.assertEquals;

import android.view.Window;
import android.widget.Button;
import android.widget.ToggleButton;

import com.soldario.gps.test.AppHost;
import com.soldario.gps.test.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	@Rule
	public AppHost host = new AppHost();

	@Test
	public void chosenLanguageShowsOnNavigationMenuAndSettings() {
		host.pastFirstRun().startService();
		// language, Start, Sky, speaker off, Settings menu item, language preference title
		String[][] texts = {
				{ "it", "Avvia", "Cielo", "Voce disattivata", "Impostazioni", "Lingua" },
				{ "hr", "Pokreni", "Nebo", "Zvučnik isključen", "Postavke", "Jezik" },
				{ "en", "Start", "Sky", "Speaker off", "Settings", "Language" } };
		for (String[] text : texts) {
			// speaker is written as false so the toggle shows its off text, which is the fourth
			// column of each row.
			host.prefs().edit().putString("language", text[0]).putBoolean("speaker", false).commit();
			NavigationActivity navigation = host.open(NavigationActivity.class);
			assertEquals(text[1], ((Button) navigation.findViewById(R.id.btnStart)).getText().toString());
			assertEquals(text[2], ((Button) navigation.findViewById(R.id.btnSky)).getText().toString());
			assertEquals(text[3], ((ToggleButton) navigation.findViewById(R.id.tbSpeaker)).getText().toString());
			// Performing the menu item starts SettingsActivity, which follow picks up after the
			// menu title check.
			navigation.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_settings, 0);
			// BaseActivity does not call super.onCreateOptionsMenu, so the shadow keeps no menu
			RoboMenu menu = new RoboMenu(navigation);
			navigation.onCreateOptionsMenu(menu);
			assertEquals(text[4], menu.findItem(R.id.menu_settings).getTitle().toString());
			// The settings screen opened from this navigation screen must show its language
			// preference title in the same language.
			SettingsActivity settings = (SettingsActivity) host.follow(navigation);
			assertEquals(text[5], settings.findPreference("language").getTitle().toString());
		}
	}
}
