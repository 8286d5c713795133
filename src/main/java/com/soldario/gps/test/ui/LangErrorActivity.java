package com.soldario.gps.test.ui;

import android.os.Bundle;

import com.soldario.gps.test.pro.R;

/**
 * Tells that the chosen speech language can't be spoken.
 */
public class LangErrorActivity extends BaseDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showText(getString(R.string.lang_error_text, mSharedPrefs.getString("unsupported_speech_language", "")));
	}
}
