package com.soldario.gps.test.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.soldario.gps.test.utilities.Util;

import java.util.Arrays;

/**
 * A single-choice dialog over a setting's entries and values.
 */
public class DialogPrefs {
	private final Context context;
	private int icon;
	private String key;
	private String defaultValue;
	private int title;
	private int subtitle;
	private int entries;
	private int values;
	private boolean ok;

	public DialogPrefs(Context context) {
		this.context = context;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setSharedPrefsKey(String key, String defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public void setSharedPrefsTitle(int title) {
		this.title = title;
	}

	public void setSharedPrefsSubtitle(int subtitle) {
		this.subtitle = subtitle;
	}

	public void setSharedPrefsEntries(int entries) {
		this.entries = entries;
	}

	public void setSharedPrefsValues(int values) {
		this.values = values;
	}

	/**
	 * The stored value, or the default when none is stored, is checked; a value not among the
	 * values checks nothing. A tap stores its value at once and closes the dialog.
	 */
	public Dialog create() {
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String[] valueList = context.getResources().getStringArray(values);
		final int checked = Arrays.asList(valueList).indexOf(sharedPrefs.getString(key, defaultValue));

		// The title and the subtitle share the title area, as the alert title holds one line.
		TextView tvTitle = new TextView(context);
		tvTitle.setText(context.getString(title) + "\n" + context.getString(subtitle));
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		tvTitle.setCompoundDrawablePadding(Util.dp2px(context, 8));
		tvTitle.setPadding(Util.dp2px(context, 16), Util.dp2px(context, 12), Util.dp2px(context, 16), Util.dp2px(context, 4));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCustomTitle(tvTitle);
		builder.setSingleChoiceItems(entries, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(key, valueList[which]);
				editor.commit();
				ok = true;
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	public boolean isOk() {
		return ok;
	}
}
