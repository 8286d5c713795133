/*
 * Builds the settings screen from R.xml.settings after the stored screen orientation and app
 * language are applied, then fills the interface and speech language lists from the codes in
 * Prefs.
 */
package com.soldario.gps.test.ui;

import java.util.Locale;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.Util;

/**
 * The settings screen.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setScreenOrientation(this);
		Util.setLanguage(getApplicationContext());
		addPreferencesFromResource(R.xml.settings);
		// The language lists are the codes in Prefs, each shown by its own name, e.g. "it" as "Italiano".
		setLanguages(Prefs.PREFS_LANGUAGE, Prefs.languages);
		setLanguages(Prefs.PREFS_SPEECH_LANGUAGE, Prefs.speechLanguages);
	}

	/**
	 * Entries and entry values are parallel arrays of equal length, so the chosen entry stores the
	 * code at the same index; findPreference returns null if key is not in the XML.
	 */
	private void setLanguages(String key, String[] codes) {
		String[] names = new String[codes.length];
		for (int i = 0; i < codes.length; i++) {
			Locale locale = new Locale(codes[i]);
			names[i] = Util.capitalize(locale.getDisplayLanguage(locale), locale);
		}
		ListPreference preference = (ListPreference) findPreference(key);
		preference.setEntries(names);
		preference.setEntryValues(codes);
	}
}
