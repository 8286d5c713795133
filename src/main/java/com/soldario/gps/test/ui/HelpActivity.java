/*
 * Dialog-styled screen that shows the help text resource through BaseDialog's showText when it is
 * created.
 */
package com.soldario.gps.test.ui;

import android.os.Bundle;

import com.soldario.gps.test.pro.R;

/**
 * How to use the screens.
 */
public class HelpActivity extends BaseDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showText(getText(R.string.help_text));
	}
}
