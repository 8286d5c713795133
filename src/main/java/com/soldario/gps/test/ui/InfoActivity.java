/*
 * Dialog-styled screen showing the app name, a space and the version name that Util.getVersionName
 * reads for the application context.
 */
package com.soldario.gps.test.ui;

import android.os.Bundle;

import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.Util;

/**
 * The app's name and version.
 */
public class InfoActivity extends BaseDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showText(getString(R.string.app_name) + " " + Util.getVersionName(getApplicationContext()));
	}
}
