package com.soldario.utilities;

import android.content.Context;
import android.util.Log;

/**
 * Application log: error messages go to the Android log, tagged with their code, while enabled.
 */
public class AppLog {
	private static Context context;
	private static boolean enabled = false;

	public static void setContext(Context _context) {
		context = _context;
	}

	public static void setEnabled(boolean _enabled) {
		enabled = _enabled;
	}

	public static void error(String tag, String code, String message) {
		if (enabled) {
			Log.e(tag, code + " " + message);
		}
	}
}
