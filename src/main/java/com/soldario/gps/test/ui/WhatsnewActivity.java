/*
 * Fills the base dialog with the what's-new string resource through showText, with no other setup.
 */
package com.soldario.gps.test.ui;

import android.os.Bundle;

import com.soldario.gps.test.pro.R;

/**
 * What's new in this version.
 */
public class WhatsnewActivity extends BaseDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showText(getText(R.string.whatsnew_text));
	}
}
