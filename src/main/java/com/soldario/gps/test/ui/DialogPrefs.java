package com.soldario.gps.test.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * A single-choice dialog over a setting's entries and values.
 */
public class DialogPrefs {
	private final Context context;

	public DialogPrefs(Context context) {
		this.context = context;
	}

	public void setIcon(int icon) {
	}

	public void setSharedPrefsKey(String key, String defaultValue) {
	}

	public void setSharedPrefsTitle(int title) {
	}

	public void setSharedPrefsSubtitle(int subtitle) {
	}

	public void setSharedPrefsEntries(int entries) {
	}

	public void setSharedPrefsValues(int values) {
	}

	public Dialog create() {
		return new AlertDialog.Builder(context).create();
	}

	public boolean isOk() {
		return false;
	}
}
