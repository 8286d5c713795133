/*
 * Holds the app's shared constants: language code lists, default values, the key strings under
 * which preferences, stored state and intent extras are saved, the code values those settings can
 * take, and a few drawing colors. Defaults are written as literals that equal the value constants
 * rather than referring to them, so changing a value code means changing its default as well.
 * Every member is static final, so the class carries no state and is only read.
 */
package com.soldario.gps.test.common;

import android.graphics.Color;

import com.soldario.mapwrapper.XMapView;

public class Prefs {
	
    /**
     * Interface language codes; speechLanguages is the same list without "hr", and only the speech
     * codes have VALUE_LANGUAGE constants below.
     */
    public static final String[] languages = new String[] {"en",
														   "es",
														   "fr", 
														   "hr", 
														   "it", 
														   "ru"};
    
    public static final String[] speechLanguages = new String[] {"en",
	   															  "es",
	   															  "fr", 
	   															  "it", 
	   															  "ru"};
	
	/**
	 * The four orientation codes; the default orientation "*" is none of them.
	 */
	public static final String SCREEN_ORIENTATION_PORT = "PORT";
	public static final String SCREEN_ORIENTATION_REVP = "REVP";
	public static final String SCREEN_ORIENTATION_LAND = "LAND";
	public static final String SCREEN_ORIENTATION_REVL = "REVL";


	/**
	 * -9999 lies outside valid latitude and longitude in degrees and outside any real accuracy,
	 * bearing or speed, so it can mark a value not yet known; the float defaults below all derive
	 * from it through DEFAULT_ALTITUDE, narrowing the double to -9999.0f.
	 */
	public static final double DEFAULT_LAT_LON = -9999;
	public static final int DEFAULT_LAT_LON_E6 = -9999;
	public static final int DEFAULT_ALTITUDE_E1 = -9999;
	public static final double DEFAULT_ALTITUDE = DEFAULT_LAT_LON;
	public static final float DEFAULT_ACCURACY = (float) DEFAULT_ALTITUDE;
	public static final float DEFAULT_BEARING = (float) DEFAULT_ALTITUDE;
	public static final float DEFAULT_SPEED = (float) DEFAULT_ALTITUDE;
	public static final float DEFAULT_STOR_MAX_SPEED = (float) DEFAULT_ALTITUDE;
	public static final float DEFAULT_STOR_AVERAGE_SPEED = (float) DEFAULT_ALTITUDE;
	/**
	 * Elapsed time starts at 0 rather than -9999, unlike the other stored figures.
	 */
	public static final long DEFAULT_STOR_ELAPSED_TIME_MILLIS = 0;
	public static final float DEFAULT_STOR_ELAPSED_DISTANCE = (float) DEFAULT_ALTITUDE;
	
	
	public static final int DEFAULT_ZOOM_LEVEL = 16;
	/**
	 * Third entry of XMapView.MAP_TYPES, read when Prefs is loaded; that array needs at least
	 * three entries or loading this class fails.
	 */
	public static final String DEFAULT_MAP_TYPE = XMapView.MAP_TYPES[2];
	public static final boolean DEFAULT_MAP_AUTOCENTER = true;
	public static final String DEFAULT_PREFS_LANGUAGE = "en";

	/**
	 * Equals ROTATE_MAP_TYPE_COM.
	 */
	public static final String DEFAULT_ROTATE_MAP_TYPE = "COM";
	/**
	 * Every "met" default equals METRIC; "G" equals ALTITUDE_TYPE_GEOID.
	 */
	public static final String DEFAULT_PREFS_ACCURACY_UNITS = "met";
	public static final String DEFAULT_PREFS_ALTITUDE_TYPE = "G";
	public static final String DEFAULT_PREFS_ALTITUDE_UNITS = "met";
	/**
	 * "H24" equals VALUE_TIME_H24, and both coordinate defaults equal COORDS_DM.
	 */
	public static final String DEFAULT_PREFS_CURTIME_UNITS = "H24";
	public static final String DEFAULT_PREFS_COORDINATES_UNITS = "DM";
	public static final String DEFAULT_COORDINATES_UNITS = "DM";
	public static final String DEFAULT_PREFS_SPEED_DISTANCE_UNITS = "met";
	public static final String DEFAULT_PREFS_SPEECH_LANGUAGE = "en";
	public static final String DEFAULT_PREFS_INTERVAL_SPEECH_CURRENT_TIME = "5";
	public static final String DEFAULT_PREFS_SPEECH_INTERVAL = "1";
	public static final String DEFAULT_PREFS_SCREEN_ORIENTATION = "*";
	public static final String DEFAULT_PREFS_BACKGROUND = "cls01";
    /**
     * 0 selects SKY_WIDGET_SKYSAT and SKY_COMPASS_DAY.
     */
    public static final int DEFAULT_STOR_SKY_WIDGET = 0;
    public static final int DEFAULT_STOR_SKY_COMPASS = 0;

	public static final boolean DEFAULT_PREFS_NO_GPS_SIGNAL_VOICE = true;
	public static final boolean DEFAULT_PREFS_NO_GPS_SIGNAL_ACOUSTIC = true;
	public static final boolean DEFAULT_STOR_FIRST_TIME = true;
	public static final boolean DEFAULT_STOR_CROSSHAIR = true;
	public static final boolean DEFAULT_STOR_SPEAKER = true;
	public static final boolean DEFAULT_STOR_ROTATE_MAP = false;

	public static final boolean DEFAULT_PREFS_AGPS = true;
	public static final boolean DEFAULT_PREFS_SIZE_MARKERS = true;
	public static final boolean DEFAULT_PREFS_USE_PRESSURE_SENSOR = true;
	public static final boolean DEFAULT_PREFS_KEEP_SERVICE_ALIVE = true;
	public static final boolean DEFAULT_PREFS_AGPS_RESET = true;

	/**
	 * Same string as VALUE_MONITORING_ALWAYS.
	 */
	public static final String DEFAULT_PREFS_STARTMONITORING = "always";
	public static final String VALUE_MONITORING_ALWAYS = "always";

	public static final String VALUE_TIME_H24 = "H24";
	/**
	 * The three unit codes are short lowercase strings, while coordinate codes are uppercase, so
	 * comparisons must keep the case as written.
	 */
	public static final String METRIC = "met";
	public static final String IMPERIAL = "imp";
	public static final String NAUTICAL = "nau";
	public static final String COORDS_UTM = "UTM";
    public static final String COORDS_DM = "DM";
	public static final String COORDS_DMS = "DMS";
	public static final String COORDS_D = "D";
	/**
	 * Full-screen figure indices run 0 to 5 with no gaps.
	 */
	public static final int FULL_SCREEN_SPEED = 0;
	public static final int FULL_SCREEN_ELAPSTIME = 1;
	public static final int FULL_SCREEN_CURTIME = 2;
	public static final int FULL_SCREEN_BEARING = 3;
	public static final int FULL_SCREEN_DISTANCE = 4;
	public static final int FULL_SCREEN_ALTITUDE = 5;
	
	public static final String VALUE_LANGUAGE_ENGLISH = "en";
	public static final String VALUE_LANGUAGE_SPANISH = "es";
	public static final String VALUE_LANGUAGE_FRENCH = "fr";
	public static final String VALUE_LANGUAGE_ITALIAN = "it";
	public static final String VALUE_LANGUAGE_RUSSIAN = "ru";
	
	/**
	 * Altitude sources as one-letter codes; the default is GEOID.
	 */
	public static final String ALTITUDE_TYPE_GEOID = "G";
	public static final String ALTITUDE_TYPE_SATELLITE = "S";
	public static final String ALTITUDE_TYPE_PRESSURE = "P";


	

	/**
	 * Both pairs reuse 0 and 1, so a stored number alone does not tell which pair it belongs to.
	 */
	public static final int SKY_WIDGET_SKYSAT = 0;
	public static final int SKY_WIDGET_COMPASS = 1;
	public static final int SKY_COMPASS_DAY = 0;
	public static final int SKY_COMPASS_NIGHT = 1;
	public static final String ROTATE_MAP_TYPE_COM = "COM";
	public static final String ROTATE_MAP_TYPE_GPS = "GPS";

    /**
     * Key for the last page shown, with page indices 0 to 5 as its values.
     */
    public static final String LAST_PAGE = "last_page";
    public static final int LAST_PAGE_SKY = 0;
    public static final int LAST_PAGE_HISTOGRAM = 1;
    public static final int LAST_PAGE_NAVIGATION = 2;
    public static final int LAST_PAGE_SHOWMAP = 3;
    public static final int LAST_PAGE_MARKER = 4;
    public static final int LAST_PAGE_FS_NAVIGATION = 5;

	
	

	/* PREFERENCES */
	public static final String PREFS_LANGUAGE = "language";
	/**
	 * Preference keys; changing one of these strings means values saved under the old string are
	 * no longer found by it.
	 */
	public static final String PREFS_AGPS_RESET = "agps_reset";
	public static final String PREFS_START_MONITORING = "startmonitoring_preference";
	public static final String PREFS_CURTIME_UNITS = "curtime_units_preference";
	public static final String PREFS_COORDINATES_UNITS = "coordinates_units_preference";
	public static final String PREFS_ACCURACY_UNITS = "accuracy_units_preference";
	public static final String PREFS_ALTITUDE_UNITS = "altitude_units_preference";
	public static final String PREFS_SPEED_DISTANCE_UNITS = "speeddistance_units_preference";
	public static final String PREFS_AGPS = "agps";
	public static final String PREFS_USE_PRESSURE_SENSOR = "use_pressure_sensor";
	public static final String PREFS_KEEP_SERVICE_ALIVE = "keep_service_alive";
	public static final String PREFS_NO_GPS_SIGNAL_VOICE = "noGPSsignalVoice";
	public static final String PREFS_NO_GPS_SIGNAL_ACOUSTIC = "noGPSsignalAcoustic";
	public static final String PREFS_BACKGROUND = "background";
	public static final String PREFS_SCREEN_ORIENTATION = "screen_orientation";
	public static final String PREFS_SIZE_MARKERS = "size_markers";
	public static final String PREFS_SPEECH_LANGUAGE = "speech_language";
	public static final String PREFS_SPEECH_INTERVAL = "speechinterval_preference";
	public static final String PREFS_INTERVAL_SPEECH_CURRENT_TIME = "intervalSpeechCurrentTime_preference";
	public static final String PREFS_ALTITUDE_TYPE = "altitude_type";
	
	/* STORAGE */
	public static final String STOR_FIRST_TIME = "first_time";
	/**
	 * Stored-state keys, under the same rule: renaming one leaves earlier saved values behind
	 * under the old string.
	 */
	public static final String STOR_CROSSHAIR = "crosshair";
	public static final String STOR_SPEAKER = "speaker";
	public static final String STOR_ROTATE_MAP = "rotate_map";
	public static final String STOR_SHOW_AGAIN = "show_again";
	public static final String STOR_ELAPSED_TIME_MILLIS = "elapsed_time_millis";
	public static final String STOR_ELAPSED_DISTANCE = "elapsed_distance";
	public static final String STOR_SKY_WIDGET = "sky_widget";
	public static final String STOR_SKY_COMPASS = "sky_compass";
	public static final String STOR_UNSUPPORTED_SPEECH_LANGUAGE = "unsupported_speech_language";

	/* CONFIG */
	public static final String ZOOM_LEVEL = "zoom_level";
	/**
	 * Configuration keys; MAP_TYPE and ZOOM_LEVEL pair with DEFAULT_MAP_TYPE and
	 * DEFAULT_ZOOM_LEVEL.
	 */
	public static final String MAP_TYPE = "map_type";
	public static final String MAP_AUTOCENTER = "map_autocenter";
	public static final String ENABLED_CURRENT_TIME_SPEECH = "enabledcurrenttimespeech";
	public static final String ROTATE_MAP_TYPE = "map_rotation";
	public static final String ACCURACY = "accuracy";

	/* INTENT NAMES */
	public static final String INTENT_ALTITUDE = "altitude";
	/**
	 * Names of intent extras; sender and receiver must use the same string to find a value.
	 */
	public static final String INTENT_LONGITUDE = "longitude";
    public static final String INTENT_LATITUDE = "latitude";
    public static final String INTENT_LONGITUDE_E6 = "longitude_e6";
    public static final String INTENT_LATITUDE_E6 = "latitude_e6";
	/**
	 * Stored-state keys placed among the intent names; their defaults are DEFAULT_STOR_MAX_SPEED
	 * and DEFAULT_STOR_AVERAGE_SPEED, both -9999.0f.
	 */
	public static final String STOR_MAX_SPEED = "max_speed";
	public static final String STOR_AVERAGE_SPEED = "average_speed";
	
	public static final String PATH_DISTANCE = "path_distance";
	public static final String PATH_DISTANCE_TYPE = "path_distance_type";

	/**
	 * Packed ARGB color ints from android.graphics.Color, all opaque, for the path distance label.
	 */
	public static final int PATH_DISTANCE_TEXT_COLOR = Color.WHITE;
	public static final int PATH_DISTANCE_BOX_COLOR = Color.DKGRAY;
	public static final int PATH_DISTANCE_STICK_COLOR = Color.BLACK;
	
	// Old marker colors 
    public static final int[] oldColors = new int[] { 
        Color.RED, 
        Color.rgb(0xFF, 0x80, 0x00), // ORANGE 
        Color.YELLOW, 
        Color.GREEN, 
        Color.CYAN, 
        Color.BLUE, 
        Color.rgb(0xC0, 0x00, 0xFF), // DARK VIOLET 
        Color.rgb(0xFF, 0x00, 0xC0), // MAGENTA 
        Color.GRAY, 
        Color.WHITE };
    
    /**
     * Further keys; MOVED_LATITUDE_E6 and MOVED_LONGITUDE_E6 form a pair and STOR_MARKER_COUNTER
     * names a stored counter.
     */
    public static final String KEEP_SCREEN_ON = "keepScreenOn";
    public static final String MOVED_LATITUDE_E6 = "moved_latitude_e6";
    public static final String MOVED_LONGITUDE_E6 = "moved_longitude_e6";
    public static final String STOR_MARKER_COUNTER = "marker_counter";
    public static final String HELP_COMPASS = "help_compass";
    public static final float FLAG_SIZE_DIVIDER = 4.5f;
}
