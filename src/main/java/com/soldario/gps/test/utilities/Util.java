/*
 * Turns GPS readings, durations and timestamps into display and speech text, and adds small
 * Android helpers for toasts, density units, package info, orientation, locale, serialization,
 * colour packing and a few stored preferences. Most formatters first check a Prefs sentinel or
 * null and return a placeholder. Otherwise they read a units key from the default shared
 * preferences and scale the value. The matching get...UM method reads the same key with the same
 * thresholds, so the number and its unit label agree. The speech helpers call a formatter and its
 * UM method, then compare the returned unit string with the UM_ constants to pick a word the
 * caller supplies.
 */
package com.soldario.gps.test.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.ui.BaseActivity;
import com.soldario.service.GpsService;
import com.soldario.utilities.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	/**
	 * The UM_ strings are both the labels the get...UM methods return and the values the speech
	 * methods compare against, so changing one changes what the speech methods match.
	 */
	private static final String UM_KM = "km";
	private static final String UM_M = "m";
	private static final String UM_NM = "nm";
	private static final String UM_MI = "mi";
	private static final String UM_YD = "yd";
	private static final String UM_KH = "km/h";
	private static final String UM_MM = "mt/min";
	private static final String UM_YM = "yd/min";
	private static final String UM_MH = "mi/h";
	private static final String UM_KN = "kn";
	private static final String UM_FT = "ft";
	/**
	 * Factors used on metre and metre-per-second inputs: distance / YD gives yards, / NM and / MI
	 * give the nautical and mile units, * FT gives feet, and YM, KN and MH multiply a speed into
	 * the per-minute, knot and mile-per-hour units that getSpeedUM reports.
	 */
	private static final double YD = 0.9144;
	private static final double NM = 1852.0;
	private static final double MI = 1609.344;
	private static final double FT = 3.2808399;
	private static final float YM = 65.6168F;
	private static final float KN = 1.9438444F;
	private static final float MH = 2.2369363F;
	private static final Long TEST_LIMIT_MILLIS = toMillis(2013, 6, 18, 0, 0, 0);
	/**
	 * Latitude text accepted by testLatitude: degrees 00 to 90, a degree sign, two minute digits,
	 * a dot, one to four decimals, then N or S.
	 */
	private static final String regexLatitude = "([0-8][0-9]|[9][0])°[0-9][0-9]\\.([0-9]){1,4}[NS]";
	/**
	 * Longitude text accepted by testLongitude: three-digit degrees 000 to 180, then the same
	 * minute layout as latitude, ending in E or W.
	 */
	private static final String regexLongitude = "([0][0-9][0-9]|[1][0-7][0-9]|[1][8][0])°[0-9][0-9]\\.([0-9]){1,4}[EW]";

	public static String dateTime2String(java.util.Date d) {
		// A null Date is handled here, because the Long overload unboxes its argument in the zero
		// test and would throw on null.
		return d == null ? "---" : dateTime2String(d.getTime());
	}

	public static String dateTime2String(Long millis) {
		// Zero is treated as "no time" and shown as "---" rather than as the epoch; the pattern is
		// formatted in the default time zone.
		if (millis == 0)
			return "---";
		SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return dt.format(new Date(millis));
	}

	public static String dateTime2StringNoSeconds(java.util.Date d) {
		return d == null ? "---" : dateTime2StringNoSeconds(d.getTime());
	}

	public static String dateTime2StringNoSeconds(Long millis) {
		if (millis == 0)
			return "---";
		SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return dt.format(new Date(millis));
	}

	public static String time2String(java.util.Date d) {
		return d == null ? "---" : time2String(d.getTime());
	}

	public static String time2String(Long millis) {
		if (millis == 0)
			return "---";
		SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss");
		return dt.format(new Date(millis));
	}

	public static long toMillis(int hours) {
		return toMillis(hours, 0, 0, 0);
	}

	public static long toMillis(int hours, int minutes) {
		return toMillis(hours, minutes, 0, 0);
	}

	public static long toMillis(int hours, int minutes, int seconds) {
		return toMillis(hours, minutes, seconds, 0);
	}

	public static long toMillis(int hours, int minutes, int seconds, int millis) {
		// Plain duration arithmetic with no time zone involved, e.g. (1, 30, 15, 0) gives
		// 3,600,000 + 1,800,000 + 15,000 = 5,415,000 ms.
		return hours * (1000 * 60 * 60) + minutes * (1000 * 60) + seconds * 1000 + millis;
	}

	@SuppressWarnings("deprecation")
	public static long toMillis(int years, int months, int days, int hours, int minutes, int seconds) {
		// The deprecated Date constructor takes years since 1900 and zero-based months and builds
		// local midnight, so the result is a local-time instant plus the hour, minute and second
		// offset.
		return new Date(years - 1900, months - 1, days).getTime() + toMillis(hours, minutes, seconds);
	}

	/**
	 * The toX methods read the clock field of a timestamp in the default time zone, unlike the
	 * getX methods below, which take the value as a duration.
	 */
	public static int toHours(long time) {
		SimpleDateFormat dt = new SimpleDateFormat("HH");
		return Integer.valueOf(dt.format(new Date(time)));
	}

	public static int toMinutes(long time) {
		SimpleDateFormat dt = new SimpleDateFormat("mm");
		return Integer.valueOf(dt.format(new Date(time)));
	}

	public static int toSeconds(long time) {
		SimpleDateFormat dt = new SimpleDateFormat("ss");
		return Integer.valueOf(dt.format(new Date(time)));
	}

	public static int getHours(long time) {
		// Duration arithmetic: 90,061,000 ms gives 25 whole hours, and % 24 leaves 1. For the same
		// value, getMinutes and getSeconds each give 1 and getMillis gives 0.
		return (int) (time / (1000 * 60 * 60)) % 24;
	}

	public static int getMinutes(long time) {
		return (int) (time / (1000 * 60)) % 60;
	}

	public static int getSeconds(long time) {
		return (int) (time / 1000) % 60;
	}

	public static int getMillis(long time) {
		return (int) (time % 1000);
	}

	public static String nvl(String s) {
		return nvl(s, "");
	}

	public static String nvl(String s, String s1) {
		if (s == null)
			return s1;
		else
			return s;
	}

	public static Long nvl(Long s) {
		return nvl(s, Long.valueOf(0));
	}

	public static Long nvl(Long s, Long s1) {
		if (s == null)
			return s1;
		else
			return s;
	}

	public static Integer nvl(Integer s) {
		return nvl(s, Integer.valueOf(0));
	}

	public static Integer nvl(Integer s, Integer s1) {
		if (s == null)
			return s1;
		else
			return s;
	}

	public static DecimalFormatSymbols getDecimalSymbol() {
		// Forces '.' as the decimal separator whatever the device locale, so numbers and speech
		// text keep one shape. The other symbols still come from the default locale.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		return dfs;
	}

	public static String formatBearing(Context context, float bearing) {
		String sBe;
		// The Prefs sentinel means no bearing. Real values are truncated, so 123.9 shows as
		// "123°".
		if (bearing == Prefs.DEFAULT_BEARING)
			sBe = context.getResources().getString(R.string.label_na);
		else
			sBe = ((int) bearing) + "°";
		return sBe;
	}

	public static String formatSpeed(Context context, Float speed) {
		return formatSpeed(context, speed, false);
	}

	public static String formatSpeed(Context context, Float speed, boolean perMinute) {
		String sSp = null;
		// A null speed or the Prefs sentinel gives the not-available label. The multipliers below
		// treat speed as metres per second, because 3.6 times it is labelled km/h.
		if (speed == null || speed == Prefs.DEFAULT_SPEED)
			sSp = context.getResources().getString(R.string.label_na);
		else {
			String lpU = PreferenceManager.getDefaultSharedPreferences(context).getString("speeddistance_units_preference", "met");
			// Zero is returned as a bare "0" with no decimals, in every unit system.
			if (speed == 0)
				sSp = "0";
			else if (lpU.equals("met") && !perMinute) {
				float speedKmh = speed * 3.6f;
				// One decimal below 100 and none above, e.g. 5 m/s gives 18 km/h, shown as "18.0",
				// while 30 m/s gives "108".
				if (speedKmh < 100)
					sSp = new DecimalFormat("#0.0", getDecimalSymbol()).format(speedKmh);
				else
					sSp = new DecimalFormat("##0", getDecimalSymbol()).format(speedKmh);
			} else if (lpU.equals("met") && perMinute) {
				// Per-minute metric is metres per minute with no decimals, e.g. 5 m/s gives "300".
				float speedMpm = speed * 60f;
				sSp = new DecimalFormat("###0", getDecimalSymbol()).format(speedMpm);
			} else if (lpU.equals("imp") && !perMinute) {
				float speedMph = speed * MH;
				if (speedMph < 100)
					sSp = new DecimalFormat("#0.0", getDecimalSymbol()).format(speedMph);
				else
					sSp = new DecimalFormat("##0", getDecimalSymbol()).format(speedMph);
			} else if (lpU.equals("imp") && perMinute) {
				float speedYmm = speed * YM;
				sSp = new DecimalFormat("##0", getDecimalSymbol()).format(speedYmm);
			} else if (lpU.equals("nau")) {
				float speedKnh = speed * KN;
				if (speedKnh < 100)
					sSp = new DecimalFormat("#0.0", getDecimalSymbol()).format(speedKnh);
				else
					sSp = new DecimalFormat("##0", getDecimalSymbol()).format(speedKnh);
			} else
				sSp = new DecimalFormat("##0.0", getDecimalSymbol()).format(speed);
		}
		return sSp;
	}

	public static String getSpeedUM(Context context) {
		return getSpeedUM(context, false);
	}

	public static String getSpeedUM(Context context, boolean perMinute) {
		String lpU = PreferenceManager.getDefaultSharedPreferences(context).getString("speeddistance_units_preference", "met");
		// km/h is the default for any units value not matched below.
		String speedUM = UM_KH;
		if (lpU.equals("met") && !perMinute)
			speedUM = UM_KH;
		else if (lpU.equals("met") && perMinute)
			speedUM = UM_MM;
		else if (lpU.equals("imp") && !perMinute)
			speedUM = UM_MH;
		else if (lpU.equals("imp") && perMinute)
			speedUM = UM_YM;
		else if (lpU.equals("nau"))
			speedUM = UM_KN;
		return speedUM;
	}

	public static String speechAvgSpeed(Context context, String speechAS, String speechMetersPerMin, String speechYardPerMin, String speechEt,
			String speechKmPerHour, String speechMilesPerHour, String speechKnots, Float speed) {
		// A null speed is spoken as zero instead of the not-available label.
		if (speed == null)
			speed = 0.0f;
		String spSpMin = formatSpeed(context, speed, true);
		String spSpHour = formatSpeed(context, speed, false);
		String umMin = getSpeedUM(context, true);
		String umHour = getSpeedUM(context, false);
		String s = speechAS + ": ";
		// Knots have no per-minute form, so only the hourly part is spoken. For metric it reads
		// like "AS: 300 <per-minute word> <and> 18.0 <per-hour word>.".
		if (!umHour.equals(UM_KN)) {
			s += spSpMin + " ";
			if (umMin.equals(UM_MM))
				s += speechMetersPerMin;
			else if (umMin.equals(UM_YM))
				s += speechYardPerMin;
			s += " " + speechEt + " ";
		}
		s += spSpHour + " ";
		if (umHour.equals(UM_KH))
			s += speechKmPerHour;
		else if (umHour.equals(UM_MH))
			s += speechMilesPerHour;
		else if (umHour.equals(UM_KN))
			s += speechKnots;
		s += ".";
		return s;
	}

	public static String formatDistance(Context context, Float distance) {
		String sDistance;
		if (distance == null)
			sDistance = "---";
		else {
			String lpU = PreferenceManager.getDefaultSharedPreferences(context).getString("speeddistance_units_preference", "met");
			// Input is in metres. Each branch truncates through a long cast instead of rounding,
			// and getDistanceUM must use the same thresholds or the label will not fit the number.
			if (distance == 0)
				sDistance = "0";
			else if (lpU.equals("met") && distance < 1000) {
				// Below 1000 m, whole metres, e.g. 850.7 gives "850".
				sDistance = new DecimalFormat("##0", getDecimalSymbol()).format(distance.longValue());
			} else if (lpU.equals("met") && distance < 100000) {
				// From 1 km to below 100 km, kilometres with two truncated decimals, e.g. 12345
				// gives 1234.5, then 1234, then "12.34".
				sDistance = new DecimalFormat("#0.00", getDecimalSymbol()).format((long) (distance / 10.0) / 100.0);
			} else if (lpU.equals("met") && distance < 1000000) {
				// From 100 km to below 1000 km, one decimal, e.g. 123456 gives "123.4". From 1000
				// km up, whole kilometres.
				sDistance = new DecimalFormat("##0.0", getDecimalSymbol()).format((long) (distance / 100.0) / 10.0);
			} else if (lpU.equals("met")) {
				sDistance = new DecimalFormat("###0", getDecimalSymbol()).format((long) (distance / 1000.0));
			} else if (lpU.equals("imp") && distance <= 913) {
				long y = (long) (distance / YD);
				sDistance = new DecimalFormat("##0", getDecimalSymbol()).format(y);
			} else if (lpU.equals("imp")) {
				// Above that, miles with one truncated decimal, e.g. 5000 m gives about 3.107,
				// then 31, then "3.1".
				sDistance = new DecimalFormat("###0.0", getDecimalSymbol()).format((long) (distance / MI * 10.0) / 10.0);
			} else if (lpU.equals("nau")) {
				sDistance = new DecimalFormat("###0.00", getDecimalSymbol()).format((long) (distance / NM * 100.0) / 100.0);
			} else {
				sDistance = new DecimalFormat("####0.00", getDecimalSymbol()).format(distance);
			}
		}
		return sDistance;
	}


	public static String getDistanceUM(Context context, Float distance) {
		String lpU = PreferenceManager.getDefaultSharedPreferences(context).getString("speeddistance_units_preference", "met");
		String distanceUM;
		// A null distance falls through to the large unit (km or mi), while formatDistance shows
		// "---" for it.
		if (lpU.equals("met") && distance != null && distance < 1000) {
			distanceUM = UM_M;
		} else if (lpU.equals("met")) {
			distanceUM = UM_KM;
		} else if (lpU.equals("imp") && distance != null && distance <= 913) {
			distanceUM = UM_YD;
		} else if (lpU.equals("imp")) {
			distanceUM = UM_MI;
		} else if (lpU.equals("nau")) {
			distanceUM = UM_NM;
		} else {
			distanceUM = UM_KM;
		}
		return distanceUM;
	}

	public static String speechDistance(Context context, String speechSD, String speechMT, String speechKM, String speechYD, String speechMI, String speechNM,
			float distance) {
		// The float is boxed for formatDistance and getDistanceUM, and the unit label chosen there
		// picks which spoken word follows the number.
		String sDistance = formatDistance(context, distance);
		String umDistance = getDistanceUM(context, distance);
		String s = speechSD + ": " + sDistance + " ";
		if (umDistance.equals(UM_M))
			s += speechMT;
		else if (umDistance.equals(UM_KM))
			s += speechKM;
		else if (umDistance.equals(UM_YD))
			s += speechYD;
		else if (umDistance.equals(UM_MI))
			s += speechMI;
		else if (umDistance.equals(UM_NM))
			s += speechNM;
		s += ".";
		return s;
	}

	public static String speechTime(String speechT, String speech1Hour, String speechHours, String speech1Minute, String speechMinutes, long t) {
		// Seconds are dropped, and one hour or one minute uses the singular word with no number.
		// 3,780,000 ms gives "T: <1 hour> 3 <minutes>." and zero gives just "T:.".
		long t1 = t / 1000;
		int h = (int) (t1 / 3600);
		int m = (int) ((t1 - h * 3600L) / 60);
		String s = speechT + ":";
		if (h == 1)
			s += " " + speech1Hour;
		else if (h > 1)
			s += " " + h + " " + speechHours;
		if (m == 1)
			s += " " + speech1Minute;
		else if (m > 0)
			s += " " + m + " " + speechMinutes;
		s += ".";
		return s;
	}


	public static double calculateAltitude(boolean useGeoid, double altitude) {
		// The sentinel is passed through unchanged so formatAltitude can still see it as not
		// available. Only real values get the geoid correction from GpsService.
		if (altitude != Prefs.DEFAULT_ALTITUDE) {
			if (useGeoid) {
				altitude = altitude - GpsService.getGeoidCorrection();
			}
		}

		return altitude;
	}


	public static String formatAltitude(Context context, double altitude) {
		String sA;
		if (altitude == Prefs.DEFAULT_ALTITUDE)
			sA = context.getResources().getString(R.string.label_na);
		else {
			String lpU = PreferenceManager.getDefaultSharedPreferences(context).getString("altitude_units_preference", "met");
			double altitude1 = altitude;

			if (lpU.equals("imp")) {
				// Input is metres, and the imperial setting converts it to feet before rounding.
				altitude1 *= FT;
			}
			// Adding 0.5 then casting rounds half up for positive values, e.g. 100 m imperial
			// gives 328.08, then 328.58, then "328". The cast truncates toward zero, so -10.7
			// gives -10.
			int altitude2 = (int) (0.5 + altitude1);
			sA = "" + altitude2;
		}
		return sA;
	}

	public static String formatAltitude(Context context, int altitude) {
		String sA;
		// This overload takes tenths of a metre, so 1234 becomes 123.4 m. Its sentinel gives an
		// empty string, not the not-available label.
		if (altitude == Prefs.DEFAULT_ALTITUDE_E1)
			sA = "";
		else {
			double altitude1 = altitude / 10.0;
			sA = formatAltitude(context, altitude1);
		}
		return sA;
	}

	public static String getAltitudeUM(Context context) {
		String lpU = PreferenceManager.getDefaultSharedPreferences(context).getString("altitude_units_preference", "met");
		String altitudeUM;
		if (lpU.equals("met"))
			altitudeUM = UM_M;
		else if (lpU.equals("imp"))
			altitudeUM = UM_FT;
		else
			altitudeUM = UM_M;
		return altitudeUM;
	}


	public static String formatAccuracy(Context context, double accuracy) {
		String sS;
		if (accuracy == Prefs.DEFAULT_ACCURACY) {
			sS = context.getResources().getString(R.string.label_na);
		} else {
			String lpU = PreferenceManager.getDefaultSharedPreferences(context).getString("accuracy_units_preference", "met");
			if (lpU.equals("met")) {
				// The metric branch formats with the default locale's symbols, which does not
				// matter here because the pattern has no decimals.
				sS = new DecimalFormat("###0").format(accuracy);
			} else if (lpU.equals("imp")) {
				sS = new DecimalFormat("###0.0", getDecimalSymbol()).format(accuracy * FT);
			} else if (lpU.equals("nau")) {
				// The nautical setting turns metres into nautical miles, so typical accuracies
				// round to "0.0", e.g. 50 m gives about 0.027.
				sS = new DecimalFormat("###0.0", getDecimalSymbol()).format((accuracy / NM));
			} else {
				sS = new DecimalFormat("####0.00", getDecimalSymbol()).format(accuracy);
			}
		}

		return sS;
	}

	public static String getAccuracyUM(Context context) {
		String lpU = PreferenceManager.getDefaultSharedPreferences(context).getString("accuracy_units_preference", "met");
		String accuracyUM;
		if (lpU.equals("met"))
			accuracyUM = UM_M;
		else if (lpU.equals("imp"))
			accuracyUM = UM_FT;
		else if (lpU.equals("nau"))
			accuracyUM = UM_NM;
		else
			accuracyUM = UM_M;
		return accuracyUM;
	}


	public static String formatLatitude(Context context, double latitude) {
		String s = "";
		if (latitude == Prefs.DEFAULT_LAT_LON)
			s = "";
		else {
			// DM is the default format. An unrecognised setting matches none of the branches and
			// returns an empty string.
			String lpU = PreferenceManager.getDefaultSharedPreferences(context).getString("coordinates_units_preference", "DM");
			// The magnitude is formatted and the hemisphere letter comes from the sign of the
			// original value.
			double dLat = Math.abs(latitude);
			if (lpU.equals("D")) {
				DecimalFormat df = new DecimalFormat("00.000000", getDecimalSymbol());
				s = "" + df.format(dLat) + "°" + (latitude >= 0 ? "N" : "S");
			} else if (lpU.equals("DM")) {
				int d = (int) dLat;
				// The fraction of a degree becomes decimal minutes, e.g. 45.5 gives d = 45 and r =
				// 30.0, so "45°30.0000'N".
				float r = (float) ((dLat - d) * 60.0);
				DecimalFormat df = new DecimalFormat("00");
				DecimalFormat dfM = new DecimalFormat("00.0000", getDecimalSymbol());
				s = "" + df.format(Math.abs(d)) + "°" + dfM.format(r) + "'" + (latitude >= 0 ? "N" : "S");
			} else if (lpU.equals("DMS")) {
				int d = (int) dLat;
				int m = (int) ((dLat - d) * 60.0);
				// Seconds come from what is left of the minutes, e.g. 45.5125 gives 30.75 minutes,
				// so m = 30 and s1 = 45.0, giving "45°30'45.000\"N".
				float s1 = (float) (((dLat - d) * 60.0 - m) * 60.0);
				DecimalFormat df = new DecimalFormat("00");
				DecimalFormat dfM = new DecimalFormat("00", getDecimalSymbol());
				DecimalFormat dfS = new DecimalFormat("00.000", getDecimalSymbol());
				s = "" + df.format(Math.abs(d)) + "°" + dfM.format(m) + "'" + dfS.format(s1) + "\"" + (latitude >= 0 ? "N" : "S");
			}
		}

		return s;
	}

	public static String formatLatitude(Context context, int latitude) {
		String s;
		if (latitude == Prefs.DEFAULT_LAT_LON_E6)
			s = "";
		else
			s = formatLatitude(context, latitude / 1E6);
		return s;
	}


	public static String formatLongitude(Context context, double longitude) {
		String s = "";
		if (longitude == Prefs.DEFAULT_LAT_LON)
			s = "";
		else {
			String lpU = PreferenceManager.getDefaultSharedPreferences(context).getString("coordinates_units_preference", "DM");
			double dLon = Math.abs(longitude);
			if (lpU.equals("D")) {
				// Longitude mirrors formatLatitude but pads degrees to three digits and uses E or
				// W.
				DecimalFormat df = new DecimalFormat("000.000000", getDecimalSymbol());
				s = "" + df.format(Math.abs(dLon)) + "°" + (longitude >= 0 ? "E" : "W");
			} else if (lpU.equals("DM")) {
				int d = (int) dLon;
				float r = (float) ((dLon - d) * 60.0);
				DecimalFormat df = new DecimalFormat("000");
				DecimalFormat dfM = new DecimalFormat("00.0000", getDecimalSymbol());
				s = "" + df.format(Math.abs(d)) + "°" + dfM.format(r) + "'" + (longitude >= 0 ? "E" : "W");
			} else if (lpU.equals("DMS")) {
				int d = (int) dLon;
				int m = (int) ((dLon - d) * 60.0);
				float s1 = (float) (((dLon - d) * 60.0 - m) * 60.0);
				DecimalFormat df = new DecimalFormat("000");
				DecimalFormat dfM = new DecimalFormat("00", getDecimalSymbol());
				DecimalFormat dfS = new DecimalFormat("00.000", getDecimalSymbol());
				s = "" + df.format(Math.abs(d)) + "°" + dfM.format(m) + "'" + dfS.format(s1) + "\"" + (longitude >= 0 ? "E" : "W");
			}
		}
		return s;
	}

	public static String formatLongitude(Context context, int longitude) {
		String s;
		if (longitude == Prefs.DEFAULT_LAT_LON_E6)
			s = "";
		else
			s = formatLongitude(context, longitude / 1E6);
		return s;
	}

	public static String formatElapstime(Context context, Long msec) {
		String s;
		if (msec == null)
			s = "---";
		else {
			// The time is split into hours, minutes and seconds. 3,725,000 ms gives "1:02:05", and
			// under an hour 125,000 ms gives "2:05", with minutes not padded.
			long s1 = msec / 1000;
			int h = (int) (s1 / 3600);
			s1 -= h * 3600L;
			int m = (int) (s1 / 60);
			int ss = (int) (s1 - m * 60L);
			if (h == 0)
				s = "" + m + ":" + (ss < 10 ? "0" : "") + ss;
			else
				s = "" + h + ":" + (m < 10 ? "0" : "") + m + ":" + (ss < 10 ? "0" : "") + ss;
		}
		return s;
	}

	public static boolean isDebugBuild(Context context) {
		boolean isDebug = false;
		// Any failure while reading the package info is swallowed and reported as not debuggable.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			isDebug = (0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
		}
		return isDebug;
	}

	public static boolean testLatitude(String lat) {
		Pattern p = Pattern.compile(regexLatitude);
		// The input is upper-cased so lower-case hemisphere letters pass. find() accepts a match
		// anywhere in the string, so surrounding text does not cause a rejection.
		Matcher m = p.matcher(lat.toUpperCase());
		return m.find();
	}

	public static boolean testLongitude(String lon) {
		Pattern p = Pattern.compile(regexLongitude);
		Matcher m = p.matcher(lon.toUpperCase());
		return m.find();
	}

	public static int dp2px(Context context, int dp) {
		return dp2px(context, (float) dp);
	}

	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5f before the cast rounds to the nearest pixel, e.g. 10 dp at density 2.0 gives
		// 20.
		return (int) (dp * scale + 0.5f);
	}

	public static float px2dp(Context context, int px) {
		return px2dp(context, (float) px);
	}

	public static float px2dp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return px / density;
	}

	public static float px2sp(Context context, float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	public static float sp2px(Context context, int sp) {
		return sp2px(context, (float) sp);
	}

	public static float sp2px(Context context, float sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return sp * scaledDensity;
	}

	public static float dp2sp(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// dp to px through density, then px to sp through scaledDensity. The two are equal unless
		// the user's font scale differs from 1.
		return (dp * density) / scaledDensity;
	}

	public static float sp2dp(Context context, float sp) {
		float density = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (sp / density) * scaledDensity;
	}

	public static void errorToast(Context context, int id_string) {

		Toast toast = Toast.makeText(context, id_string, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);

		// The toast's default view is restyled in place. Its message TextView is found through the
		// platform id. From target SDK 30 a text toast has no view and shows unstyled.
		View v = toast.getView();
		if (v != null) {
			v.setBackgroundResource(R.drawable.round_corner_red);
			TextView t = (TextView) v.findViewById(android.R.id.message);
			t.setTextColor(Color.WHITE);
		}
		toast.show();
	}

	public static void errorToast(Context context, String text) {

		toast(context, R.drawable.round_corner_red, text);
	}

	public static void toast(Context context, int drawable, String text) {
		toast(context, drawable, text, Toast.LENGTH_LONG);
	}

	public static void toast(Context context, int drawable, String text, int duration) {

		// The toast overloads restyle the default view in the same way as errorToast, and all of
		// them skip the styling when getView() returns null.
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);

		View v = toast.getView();
		if (v != null) {
			v.setBackgroundResource(drawable);
			TextView t = (TextView) v.findViewById(android.R.id.message);
			t.setTextColor(Color.WHITE);
		}
		toast.show();
	}

	public static void toast(Context context, int drawable, int id_string, int duration) {

		Toast toast = Toast.makeText(context, id_string, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);

		View v = toast.getView();
		if (v != null) {
			v.setBackgroundResource(drawable);
			TextView t = (TextView) v.findViewById(android.R.id.message);
			t.setTextColor(Color.WHITE);
		}
		toast.show();
	}

	public static boolean hasGPS(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}

	public static String capitalize(String s, Locale locale) {
		// Null and empty strings are returned as they are. Only the first character is
		// upper-cased, using the given locale, and the rest is left unchanged.
		if (s == null || s.length() == 0)
			return s;
		if (s.length() == 1)
			s = s.toUpperCase(locale);
		else
			s = s.substring(0, 1).toUpperCase(locale) + s.substring(1);
		return s;
	}

	public static void setScreenOrientation(Activity activity) {
		// The default "*" and any unknown value leave the activity's requested orientation
		// untouched.
		String ori = PreferenceManager.getDefaultSharedPreferences(activity).getString("screen_orientation", "*");
		if (ori.equals("PORT"))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (ori.equals("LAND"))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (ori.equals("REVP"))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		else if (ori.equals("REVL"))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	}

	public static int getApiVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getVersionName(Context context) {
		// Returns null if the package manager cannot find this package.
		String version = null;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static String getPackage(Context context) {
		String pkg = null;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pkg = pinfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pkg;
	}

	/**
	 * Uses standard Java serialization. An object that cannot be serialized raises an IOException,
	 * and the method then returns null.
	 */
	public static String object2String(Object aObject) {

		ByteArrayOutputStream ostream = new ByteArrayOutputStream();

		try {
			ObjectOutputStream outStream = new ObjectOutputStream(ostream);
			outStream.writeObject(aObject);
			outStream.close();
			ostream.close();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// ISO-8859-1 maps each byte to one char and back, so string2Object gets the same bytes.
		return new String(ostream.toByteArray(), StandardCharsets.ISO_8859_1);

	}

	/**
	 * Reverses object2String. A corrupt stream, an I/O error or an unknown class each print the
	 * trace and return null.
	 */
	public static Object string2Object(String aString) {

		Object object = null;
		try {
			ByteArrayInputStream istream = new ByteArrayInputStream(aString.getBytes(StandardCharsets.ISO_8859_1));
			ObjectInputStream oInStream = new ObjectInputStream(istream);
			object = oInStream.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			object = null;
		} catch (IOException e) {
			e.printStackTrace();
			object = null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			object = null;
		}

		return object;

	}

	public static byte getAlpha(int color) {
		// byte is signed, so a full channel of 0xFF comes back as -1.
		return (byte) ((color & 0xFF000000) >> 24);
	}

	public static byte getRed(int color) {
		return (byte) ((color & 0x00FF0000) >> 16);
	}

	public static byte getGreen(int color) {
		return (byte) ((color & 0x0000FF00) >> 8);
	}

	public static byte getBlue(int color) {
		return (byte) ((color & 0x000000FF));
	}

	public static int getColor(byte alpha, byte red, byte green, byte blue) {
		// Each shifted part is masked because the bytes are sign-extended when promoted to int.
		// getColor((byte) -1, 0x12, 0x34, 0x56) gives 0xFF123456.
		return alpha << 24 & 0xFF000000 | red << 16 & 0x00FF0000 | green << 8 & 0x0000FF00 | blue & 0x000000FF;
	}

	public static int changeAlpha(int color, int alpha) {
		// The old alpha is cleared and the new one put in the top byte. Only the low 8 bits of
		// alpha survive the shift, e.g. changeAlpha(0xFF336699, 0x80) gives 0x80336699.
		return (color & 0x00FFFFFF) | (alpha << 24);

	}

	public static String[] geoCoding(Context context, int latitudeE6, int longitudeE6) {
		// Microdegrees are converted to float degrees before the lookup.
		return geoCoding(context, latitudeE6 / 1E6f, longitudeE6 / 1E6f);
	}

	public static String[] geoCoding(Context context, float latitude, float longitude) {
		MyGeocoder myGeocoder = new MyGeocoder();
		return myGeocoder.getFromLocation(latitude, longitude);
	}


	public static String setLanguage(Context context) {
		SharedPreferences lanSettings = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to "en". The context's resource configuration is changed in place, so later
		// string lookups through it use the new locale.
		String lang = lanSettings.getString("language", "en");
		Locale locale = new Locale(lang);
		Configuration lanconfig = context.getResources().getConfiguration();
		lanconfig.locale = locale;
		context.getResources().updateConfiguration(lanconfig, null);
		return lang;
	}

	public static String padR(String s, int l) {
		// Null counts as empty, so padR(null, 3) gives three spaces. A string already at least l
		// long is returned unchanged.
		String result = nvl(s);
		while (result.length() < l) {
			result += " ";
		}
		return result;
	}

	public static String padL(String s, int l) {
		String result = nvl(s);
		while (result.length() < l) {
			// Left padding, e.g. padL("7", 3) gives "  7".
			result = " " + result;
		}
		return result;
	}


	public static boolean loadKeepServiceAliveFromPrefs(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPrefs.getBoolean("keep_service_alive", true);
	}

	public static int[] loadMovedPositionFromPrefs(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns {latitude, longitude} in microdegrees. The Prefs sentinel fills any key that was
		// never saved.
		int[] movedPosition = { sharedPrefs.getInt("moved_latitude_e6", Prefs.DEFAULT_LAT_LON_E6), sharedPrefs.getInt("moved_longitude_e6", Prefs.DEFAULT_LAT_LON_E6) };
		return movedPosition;
	}

	public static void saveMovedPositionToPrefs(Context context, int movedLatitudeE6, int movedLongitudeE6) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("moved_latitude_e6", movedLatitudeE6);
		editor.putInt("moved_longitude_e6", movedLongitudeE6);
		// commit() writes synchronously, so a following load sees the new pair.
		editor.commit();
	}

	public void removeMovedPositionFromPrefs(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove("moved_latitude_e6");
		editor.remove("moved_longitude_e6");
		editor.commit();
	}

	public static void saveAutocenterToPrefs(Context context, boolean isAutocenter) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("map_autocenter", isAutocenter);
		editor.commit();
	}

	public static String loadPathDistanceFromPrefs(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPrefs.getString("path_distance", null);
	}

	public static int loadPathDistanceTypeFromPrefs(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPrefs.getInt("path_distance_type", 0);
	}

	public static void savePathDistanceToPrefs(Context context, String pathDistance, int pathDistanceType) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// A null distance clears both keys, so loadPathDistanceFromPrefs then returns null and
		// loadPathDistanceTypeFromPrefs returns 0.
		if (pathDistance == null) {
			editor.remove("path_distance");
			editor.remove("path_distance_type");
		} else {
			editor.putString("path_distance", pathDistance);
			editor.putInt("path_distance_type", pathDistanceType);
		}
		editor.commit();
	}

	public static float getFlagMinSize(Context context, float maxMarkerSize) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean sizeMarkers = sharedPrefs.getBoolean("size_markers", true);
		// With size_markers on (the default) the minimum is the maximum divided by
		// Prefs.FLAG_SIZE_DIVIDER, and with it off the two sizes are the same.
		return sizeMarkers ? maxMarkerSize / Prefs.FLAG_SIZE_DIVIDER : maxMarkerSize;
	}

	public static boolean setStartParams(Context context) {
		String pkg = getPackage(context);
		// The branch is chosen by the last dotted segment of the package name. This relies on
		// getPackage not returning null.
		String um = pkg.substring(pkg.lastIndexOf(".") + 1);
		// Logging is enabled only for "test". The limit and related BaseActivity flags are set
		// only for packages that are neither "pro" nor "test". The method always returns true.
		if (um.equals("pro")) {
			AppLog.setContext(context);
			AppLog.setEnabled(false);
			BaseActivity.setLimitVersion(false);
			BaseActivity.setAdmobVersion(false);
			BaseActivity.setAdmobTest(false);
		} else if (um.equals("test")) {
			AppLog.setContext(context);
			AppLog.setEnabled(true);
			BaseActivity.setLimitVersion(false);
			BaseActivity.setAdmobVersion(false);
			BaseActivity.setAdmobTest(false);
		} else {
			AppLog.setContext(context);
			AppLog.setEnabled(false);
			BaseActivity.setLimitVersion(true);
			BaseActivity.setAdmobVersion(true);
			BaseActivity.setAdmobTest(false);
		}
		return true;

	}

}
