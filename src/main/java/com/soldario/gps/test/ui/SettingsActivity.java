package com.soldario.gps.test.ui;

import android.preference.PreferenceActivity;

/**
 * The settings screen.
 */
public class SettingsActivity extends PreferenceActivity {
}
