/*
 * Runs GPS, network location, compass and pressure sensing in one Android service and keeps the
 * latest readings in static fields that activities read through the static getters. Each change is
 * signalled by a broadcast that carries only an action string, so a receiver must call the
 * matching getter to get the value. onStartCommand sets up preferences, sensors, speech and the
 * call receiver, then controlGpsEnabledTask polls until a provider is on and startLocationManager
 * registers the GNSS, NMEA and GPS listeners; setAgpsStatus switches network updates on or off.
 * startMonitoring, pauseMonitoring, resumeMonitoring and stopMonitoring drive the elapsed-time
 * ticker, the distance and speed totals kept in sendGpsLocation, and the no-signal alerts.
 * showNotification and cancelNotification move the service in and out of the foreground and set
 * isMinimized, which many event paths check before broadcasting.
 */
package com.soldario.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.soldario.gps.nmea.GPGGA;
import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.ui.NavigationActivity;
import com.soldario.gps.test.utilities.CompassBuffer;
import com.soldario.gps.test.utilities.DoubleBuffer;
import com.soldario.gps.test.utilities.Util;
import com.soldario.speech.Speech;
import com.soldario.utilities.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound clients reach this instance through GpsServiceBinder, while most state is static and
 * shared by the whole process; the constructor replaces the static compass and altitude buffers,
 * and onDestroy nulls the static handlers, sensor and location managers.
 */
public class GpsService extends Service
{
	public static final String TAG = "GpsService";
	
	// GPS notification constants
	protected static final int GPS_NOTIFICATION = 1;

	// Constants
	public static final String GPS_STATUS_CHANGE_FILTER = "com.soldario.service.gps.intentfilter.GPS_STATUS_CHANGE";	
	/**
	 * Each action string here is sent by one broadcast helper at the end of the class as a bare
	 * Intent with no extras; a receiver has to call the matching static getter (getGpsLevel,
	 * getAltitude, getCompassDegree and so on) to learn the new value.
	 */
	public static final String GPS_LEVEL_CHANGE_FILTER = "com.soldario.service.gps.intentfilter.GPS_LEVEL_CHANGE";
	public static final String AGPS_STATUS_CHANGE_FILTER = "com.soldario.service.gps.intentfilter.AGPS_STATUS_CHANGE";
	public static final String GPS_LOCATION_CHANGE_FILTER = "com.soldario.service.gps.intentfilter.GPS_LOCATION";
	public static final String ALTITUDE_CHANGE_FILTER = "com.soldario.service.gps.intentfilter.ALTITUDE_FILTER";
	public static final String COMPASS_CHANGE_FILTER = "com.soldario.service.gps.intentfilter.COMPASS_CHANGE";
	public static final String CURRENT_TIME_CHANGE_FILTER = "com.soldario.service.gps.intentfilter.CURRENT_TIME_CHANGE";
	public static final String ELAPSED_TIME_CHANGE_FILTER = "com.soldario.service.gps.intentfilter.ELAPSED_TIME_CHANGE";
	
	// interval of checking, in millisecond, if the GPS provider is enabled
	private static final int CONTROL_GPS_ENABLED_INTERVAL = 2000;

	// interval of elapsed time monitoring, in milliseconds
	private static final int MONITORING_INTERVAL = 200;
	
	// interval for no GPS signal speech and acoustic feedback, in milliseconds
	private static final int NOGPSSIGNAL_INTERVAL = 5000;
	
	// calculate the altitude from the values of the m sensor
	private static final int ALTITUDE_VALUES = 20;
	
	// interval for speaking Current Time
	public static final int CURRENT_TIME_SPEECH_INTERVAL = 15;
	
	// interval for speaking elapsed time
	public static final int ELAPSED_TIME_SPEECH_INTERVAL = 1;
	
	// calculate the compass bearing from the values of the magnetic sensor and the accelerometer
	private static final int COMPASS_VALUES = 20;
	
	// compass refresh rate in hz
	private static final int COMPASS_RATE = 2;

	// compass - limit in degree under which the compass degree does not refresh
	private static final float COMPASS_DEGREE_LIMIT = 1.5f;
	

	// notification type
	public static final int NOTIFICATION_MONITORING = 0;
	/**
	 * showNotification chooses the active text only for NOTIFICATION_ACTIVE; any other value,
	 * NOTIFICATION_MONITORING included, gets the monitoring text.
	 */
	public static final int NOTIFICATION_ACTIVE = 1;
	
	// monitoring status
	public static final int MONITORING_STARTED = 0;
	/**
	 * Only STARTED and RESUMED count as an active session: they gate distance and speed totals,
	 * the no-signal alerts, switching AGPS off when satellites are used, and time speech. PAUSED
	 * and STOPPED are treated alike by those checks.
	 */
	public static final int MONITORING_PAUSED = 1;
	public static final int MONITORING_RESUMED = 2;
	public static final int MONITORING_STOPPED = 3;
	
	/**
	 * OFF follows a disabled provider, a GPS stop or reset; WAIT means a provider is on but no GPS
	 * position yet; ON follows a GPS location, a first-fix event or satellites used in the
	 * solution; AGPS means the latest location came from the network provider. setGpsLevel drops
	 * AGPS to WAIT when network updates are not allowed.
	 */
	public static final int GPS_LEVEL_OFF = 0;
	public static final int GPS_LEVEL_ON = 1;
	public static final int GPS_LEVEL_WAIT = 2;
	public static final int GPS_LEVEL_AGPS = 3;

	/**
	 * These values are assigned only in setAgpsStatus, which picks them in the order shown in its
	 * own comment.
	 */
	public static final int AGPS_STATUS_NO_PREFS = 0;
	public static final int AGPS_STATUS_NO_SYSTEM = 1;
	public static final int AGPS_STATUS_ENABLED = 2;
	public static final int AGPS_STATUS_DISABLED = 3;

	// from which tool the location is calculated
	public static final int LOCATION_FROM_GPS = 0;
	/**
	 * The two location listeners set locationFrom to GPS or AGPS when their location arrives.
	 */
	public static final int LOCATION_FROM_AGPS = 1;
	public static final int LOCATION_FROM_MAP = 2;
	
	// preferences
	private static SharedPreferences mSharedPrefs;

	/**
	 * Registered in onStartCommand for phone state broadcasts and unregistered in onDestroy.
	 */
	private CallReceiver callReceiver;
	/**
	 * True while the phone state is anything other than idle; every speech path checks it so
	 * nothing is spoken during a call.
	 */
	private boolean callInProgress;
	
	private static boolean mShowingMap;
	
	// Event monitoring
	private static Handler monitoringHandler;
	/**
	 * Wall-clock time of the previous ticker run; elapsedTime grows by the gap since it, so
	 * startMonitoring and resumeMonitoring reset it, otherwise a paused span would be counted as
	 * active.
	 */
	private static long lastTimeMillis;
	/**
	 * Whole second last reported by the ticker; startMonitoring sets -1 so the first tick, at
	 * second 0, still differs and broadcasts and saves the time.
	 */
	private static long lastTimeSec;

	// timer used to signal the lack of GPS signal
	private static Handler noGpsSignalHandler;
	/**
	 * True for the first run of noGpsSignalTask after the signal is lost or a session starts
	 * without a position: that run speaks the voice warning and asks for AGPS, and later runs only
	 * beep.
	 */
	private static boolean noGpsSignalFirst;
	
	// timer used to check periodically if a location provider is enabled
	private Handler controlGpsEnableHandler;
	
	// provider and listener
	private LocationManager locationManager;
	/**
	 * Provider of the last delivered location, null until one arrives; controlGpsEnabledTask uses
	 * it to choose the AGPS level over WAIT.
	 */
	private String locationProvider;

	// current time
	private static boolean mCurrentTimeSpeechEnabled = true;
	private static int mCurrentTimeSpeechInterval;
	
	// elapsed time
	private static int mElapsedTimeSpeechInterval;

	// altitude
	private static CompassBuffer compassBuffer;
	/**
	 * The constructor makes fresh buffers of 20 samples each: compassBuffer smooths the azimuth
	 * and altitudeBuffer the pressure altitude.
	 */
	private static DoubleBuffer altitudeBuffer;
	private static Sensor accelerometer;
	private static Sensor magnetometer;
	private static Sensor pressure;
	private static SensorManager sensorManager;
	
	// GPS quality data
	private static boolean mSpeaker;
	private static double geoidCorrection = 0; 	// It contains the geoid correction. It is determined with the NMEA sentence GPGGA
	/**
	 * Recounted in sendGpsStatusChange from satellites with a positive SNR only, and set back to
	 * zero when GPS stops.
	 */
	private static int satInUse = 0;
	private static int satInView = 0;
	/**
	 * Edge flag: set when satInUse first becomes positive and cleared when it drops to zero, so
	 * sendGpsStatusChange reacts once to each gain or loss of signal rather than on every status
	 * event.
	 */
	private static boolean fixed = false;
	private static boolean running = false;
	/**
	 * Loaded from the use_pressure_sensor preference, default true; the pressure listener records
	 * nothing while it is false.
	 */
	private static boolean usePressureSensor = true;
	/**
	 * Request flag for network updates; setAgpsStatus acts on it only when the network provider is
	 * enabled and the agps preference allows AGPS.
	 */
	private static boolean agpsEnabled = false;
	private static int agpsStatus = AGPS_STATUS_NO_SYSTEM;
    /**
     * Replaced by a new list on each status event that has satellites, holding only those with a
     * positive SNR; null until the first such event.
     */
    private static List<GpsSatellite> satellites = null;
	private static int compassDegree = 0;    
	/**
	 * Null until CurrentTimeManager reports the first time.
	 */
	private static Long currentTime = null;
	/**
	 * Milliseconds of active session time, grown by the ticker and by pauseMonitoring;
	 * startMonitoring sets it from its argument.
	 */
	private static Long elapsedTime = 0L;
	/**
	 * Null until startMonitoring sets it; sendGpsLocation adds to it only during an active
	 * session, in metres.
	 */
	private static Float elapsedDistance = null;
	private static Float maxSpeed = null;
	/**
	 * Set back to null by startMonitoring and computed again at the next GPS location of the
	 * session.
	 */
	private static Float averageSpeed = null;
	private static int locationFrom = LOCATION_FROM_GPS;  // share variable between threads, must be static

	/**
	 * Current location; cleared when GPS starts or stops, in reset and in onDestroy, so
	 * getAltitude falls back to its default until a new one arrives.
	 */
	private static Location location = null;
	/**
	 * Smoothed pressure altitude, used by getAltitude only for type P.
	 */
	private static double altitude = Prefs.DEFAULT_ALTITUDE;
	private static String altitudeType = "G"; // G=geoid P=pressure S=standard;
	/**
	 * Previous location for the distance step; only sendGpsLocation assigns it, so reset, a GPS
	 * stop and onDestroy leave it and a distance can span a gap in updates.
	 */
	private static Location lastKnownLocation = null;
	private static GpsStatus gpsStatus = null;
	private static int gpsLevel = GPS_LEVEL_OFF;  // share variable between threads, must be static
	
	// monitoring
	private static int monitoring = MONITORING_STOPPED;
	/**
	 * True while the foreground notification is shown; many event paths skip their broadcasts
	 * while it is set, though locations, compass degree and times are still recorded.
	 */
	private static boolean isMinimized = false;
	
	/**
	 * Polls every CONTROL_GPS_ENABLED_INTERVAL (2 s) until the GPS or network provider is enabled,
	 * then starts location updates once and stops polling. Removing its own callbacks first keeps
	 * at most one pending copy; an exception is logged and no new poll is posted.
	 */
	private Runnable controlGpsEnabledTask = new Runnable()
	{
		public void run()
		{
			try
			{
				controlGpsEnableHandler.removeCallbacks(controlGpsEnabledTask);
				if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || 
												locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
				{
					// A network location already seen means the AGPS level; otherwise the level
					// waits for a GPS position.
					if (locationProvider != null && locationProvider.equals(LocationManager.NETWORK_PROVIDER))
						gpsLevel = GPS_LEVEL_AGPS;
					else
						gpsLevel = GPS_LEVEL_WAIT;
					// setGpsLevel may drop AGPS back to WAIT before startLocationManager has
					// switched network updates on.
					setGpsLevel();
					startLocationManager();
				}
				else
				{
					controlGpsEnableHandler.postDelayed(controlGpsEnabledTask, CONTROL_GPS_ENABLED_INTERVAL);
				}
			}
			catch (Exception e)
			{
				AppLog.error(TAG, "E03", "Runnable controlGpsEnabledTask - " + e.toString());
			}
		}
	};

	/**
	 * Not registered with the system: the GNSS callback below forwards each event into it by
	 * GpsStatus code, so the satellite logic stays in one switch. Events are dropped entirely
	 * while shutting down or minimized, so no state changes then either.
	 */
	private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener()
	{
		public void onGpsStatusChanged(int event)
		{
			if (!shuttingDown && !isMinimized)
			{
				switch (event)
				{
				case GpsStatus.GPS_EVENT_STARTED:
					location = null;
					gpsLevel = GPS_LEVEL_WAIT;
					broadcastGpsLevelChange();
					break;

				// Clears every satellite figure before calling sendGpsStatusChange with a null
				// gpsStatus, so the counts stay at zero; if fixed was set, that call takes its
				// signal-lost branch and arms the no-signal alert while the level stays OFF.
				case GpsStatus.GPS_EVENT_STOPPED:
					location = null;
					gpsStatus = null;
					satInUse = 0;
					satInView = 0;
					gpsLevel = GPS_LEVEL_OFF;
					broadcastGpsLevelChange();
					sendGpsStatusChange();
					break;

				case GpsStatus.GPS_EVENT_FIRST_FIX:
					gpsLevel = GPS_LEVEL_ON;
					broadcastGpsLevelChange();
					break;

				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// Converts the GnssStatus the callback stored just before forwarding into a
					// GpsStatus, so sendGpsStatusChange can read GpsSatellite entries.
					gpsStatus = GpsStatus.create(gnssStatus, 0);
					sendGpsStatusChange();
					break;

				}				
			}
		}
	};

	// The GpsStatus listener cannot be registered on SDK 31 and later: this callback hands it the
	// events, and the GnssStatus that its SATELLITE_STATUS branch reads.
	private GnssStatus gnssStatus;
	/**
	 * Callbacks arrive on the Handler passed in startLocationManager, that is, on the thread that
	 * called it.
	 */
	private final GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback()
	{
		public void onStarted()
		{
			gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
		}

		public void onStopped()
		{
			gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
		}

		public void onFirstFix(int ttffMillis)
		{
			gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
		}

		public void onSatelliteStatusChanged(GnssStatus status)
		{
			gnssStatus = status;
			gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	};

	/**
	 * Each NMEA sentence is parsed as GPGGA; only valid ones update geoidCorrection, which
	 * getAltitude subtracts for type G, and other sentences leave the last value.
	 */
	private final OnNmeaMessageListener gpsNmeaListener = new OnNmeaMessageListener()
	{
		public void onNmeaMessage(final String nmea, final long timestamp)
		{
			GPGGA gpgga = new GPGGA(nmea);
			if ((gpgga != null) && (gpgga.isValid()))
				geoidCorrection = gpgga.getGeoidCorrection();			
		}
	};

	/**
	 * Each GPS location records GPS as provider and source and raises the level to ON before
	 * sendGpsLocation, which relies on that level to keep altitude, bearing and speed.
	 */
	private final LocationListener gpsLocationListener = new LocationListener()
	{
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			// DO NOTHING
		}

		// The provider is back but there is no position yet, so the level waits.
		public void onProviderEnabled(String provider)
		{
			gpsLevel = GPS_LEVEL_WAIT;
			broadcastGpsLevelChange();
		}

		public void onProviderDisabled(String provider)
		{
			gpsLevel = GPS_LEVEL_OFF;
			broadcastGpsLevelChange();
		}

		public void onLocationChanged(Location location)
		{
			locationProvider = LocationManager.GPS_PROVIDER;
			gpsLevel = GPS_LEVEL_ON;
			locationFrom = LOCATION_FROM_GPS;
			broadcastGpsLevelChange();
			sendGpsLocation(location);
		}
	};

	private final LocationListener agpsLocationListener = new LocationListener()
	{
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			// DO NOTHING
		}

		// Both provider events re-evaluate the status; setAgpsStatus reads the provider state
		// itself.
		public void onProviderEnabled(String provider)
		{
			setAgpsStatus();
		}

		public void onProviderDisabled(String provider)
		{
			setAgpsStatus();
		}

		public void onLocationChanged(Location location)
		{
			locationProvider = LocationManager.NETWORK_PROVIDER;
			// Set before sendGpsLocation because that method checks gpsLevel: AGPS is what makes
			// it strip altitude, bearing and speed from this location.
			gpsLevel = GPS_LEVEL_AGPS;
			locationFrom = LOCATION_FROM_AGPS;
			broadcastGpsLevelChange();
			sendGpsLocation(location);
		}
	};

	// sensors values
	private float[] mGravity;
	/**
	 * Filtered sensor vectors, null until the first reading of each type; onStartCommand nulls
	 * both so a restart seeds the filters from new readings.
	 */
	private float[] mGeomagnetic;
	/**
	 * -1 until the first bearing is computed from the smoothing buffer.
	 */
	private int bearing = -1;
	/**
	 * Set in onDestroy before teardown; callbacks still queued then skip their broadcasts and
	 * sendGpsLocation ignores new locations.
	 */
	private boolean shuttingDown = false;
	
	/**
	 * The accelerometer and the magnetometer both feed this one listener; the block is
	 * synchronized on the listener so both vectors are read and updated under one lock.
	 */
	SensorEventListener compassSensorEventListener = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{			
			try
			{
				synchronized (this)  
				{
					if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
					{  
						// low pass filter
						if (mGravity == null)
						{
							// The first reading seeds the filter directly, so it does not start
							// from zero.
							mGravity = new float[3];
							mGravity[0] = event.values[0];
							mGravity[1] = event.values[1];
							mGravity[2] = event.values[2];
						}
						else
						{
							// Exponential low-pass: keeps 94% of the old value and takes 6% of the
							// new. Example: old 9.0 and reading 10.0 give 0.94 * 9.0 + 0.06 * 10.0
							// = 9.06.
							final float alpha = 0.94f;	
							mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0];
							mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1];
							mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2];
						}
					}

					if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) 
					{  
						// low pass filter
						if (mGeomagnetic == null)
						{
							mGeomagnetic = new float[3];
							mGeomagnetic[0] = event.values[0];
							mGeomagnetic[1] = event.values[1];
							mGeomagnetic[2] = event.values[2];
						}
						else
						{
							final float alpha = 0.94f;
							mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * event.values[0];
							mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * event.values[1];
							mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * event.values[2];
						}
					}
					
					// rotation and inclination matrices from the gravity and magnetic values
					float R[] = new float[9];
					float I[] = new float[9];
					// A usable bearing needs filtered vectors from both sensors; when the matrix
					// cannot be computed, success is false and nothing changes.
					boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
					if (success) 
					{
						// get the orientation of the phone in space
						float orientation[] = new float[3];
						SensorManager.getOrientation(R, orientation);
						
						// get the current bearing from the orientation
						// vector[0] = azimuth
						// vector[1] = pitch
						// vector[2] = roll
						// to convert from radians to degree, multiply for (180/pi)
						// -> azimuth =  vector[0] * 57.2957795
						float degree = (float)Math.toDegrees(orientation[0]);
						
						// The buffer holds the last 20 azimuths, and the bearing is read from its
						// smoothed value.
						compassBuffer.addDegree(degree);
						
						// Bearing points to the direction you are looking
						// Use the bearing from the smoothing buffer
						int newBearing = (int)compassBuffer.getBearingDegree();
						// The int cast drops fractions, so only a change of a whole degree updates
						// compassDegree and broadcasts.
						if (bearing != newBearing)
						{
							bearing = newBearing;
							compassDegree = bearing;
							if (!shuttingDown && !isMinimized)
							{
								broadcastCompassChange();
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				AppLog.error(TAG, "E09", "SensorEventListener compassSensorEventListener onSensorChanged - " + e.toString());
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
			// DO NOTHING
		}
	}; 

	/**
	 * Recounts satellites from gpsStatus, then acts on the transition: first satellites in use set
	 * fixed and ON, cancel the no-signal timer and, in a session, switch AGPS off; continued use
	 * keeps the timer cancelled and AGPS off; loss after use sets WAIT and arms the no-signal
	 * alert. It always ends with a status broadcast.
	 */
	private void sendGpsStatusChange()
	{
		if (gpsStatus != null)
		{
		    satInUse = 0;
		    satInView = 0;
		    Iterable<GpsSatellite> iSatellites = gpsStatus.getSatellites();
		    if (iSatellites != null)
		    {
		    	satellites = new ArrayList<GpsSatellite>();
		    	for (GpsSatellite oSatellite : iSatellites)
		    	{
		    		// Satellites with zero SNR are neither listed nor counted, so satInView counts
		    		// only satellites with a signal, and usedInFix is checked only among them.
		    		if (oSatellite.getSnr() > 0.0f)
		    		{
    					satellites.add(oSatellite);
    					satInView++;
    	                if (oSatellite.usedInFix())
                            satInUse++;
		    		}
		    	}
		    }
		}
		if ((satInUse > 0) && (!fixed))
		{
			// when GPS data arrive, disable the AGPS while monitoring
			fixed = true;
			gpsLevel = GPS_LEVEL_ON;
			noGpsSignalHandler.removeCallbacks(noGpsSignalTask);

			if ((monitoring == MONITORING_STARTED) || (monitoring == MONITORING_RESUMED))
			{
				agpsEnabled = false;
				setAgpsStatus();
			}
			broadcastGpsLevelChange();
		}
		else if (satInUse > 0)
		{
			// receiving GPS data constantly, stop NoGps signal handler
			noGpsSignalHandler.removeCallbacks(noGpsSignalTask);
			if ((monitoring == MONITORING_STARTED) || (monitoring == MONITORING_RESUMED))
			{
				agpsEnabled = false;
				setAgpsStatus();
			}
		}
		else if ((satInUse == 0) && fixed)
		{
			// the gps signal is lost
			fixed = false;
			// OFF is kept so a stopped GPS is not shown as waiting.
			if (gpsLevel != GPS_LEVEL_OFF)
				gpsLevel = GPS_LEVEL_WAIT;
			noGpsSignalFirst = true;
			// The alert runs 5 s from now and repeats until satellites are used again, the session
			// is paused or the service ends.
			noGpsSignalHandler.postDelayed(noGpsSignalTask, NOGPSSIGNAL_INTERVAL);
			broadcastGpsLevelChange();
		}
		broadcastGpsStatusChange();
	}

	/**
	 * Converts each pressure reading (hPa) to metres against standard sea-level pressure, smooths
	 * it over up to 20 values and broadcasts the altitude. It is registered only when the altitude
	 * type is P.
	 */
	SensorEventListener pressureSensorEventListener = new SensorEventListener()
	{
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			try
			{
				if (usePressureSensor && (Util.getApiVersion() >= Build.VERSION_CODES.GINGERBREAD))
				{
					double pressureAltitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0]);
					altitudeBuffer.setValue(pressureAltitude);
					altitude = altitudeBuffer.getValue();
					
					broadcastAltitudeChange();
				}
			}
			catch (Exception e)
			{
				
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
			// DO NOTHING
		}
	};
	
	/**
	 * Runs every 200 ms and adds the real time since the last run, so the total stays right even
	 * when a run is late. The rest of the work happens once per new whole second.
	 */
	private Runnable monitoringTask = new Runnable()
	{
		public void run()
		{
			if (monitoringHandler != null)
				monitoringHandler.postDelayed(this, MONITORING_INTERVAL);
			
			long timeMillis = System.currentTimeMillis();
			elapsedTime += (timeMillis - lastTimeMillis);
			lastTimeMillis = timeMillis;
			long timeSec = elapsedTime/1000;
			if (lastTimeSec != timeSec)
			{
				lastTimeSec = timeSec;

				if (!shuttingDown && !isMinimized)
					broadcastElapsedTimeChange();
				
				// Saved each second under elapsed_time_millis, so the session time survives in
				// preferences.
				SharedPreferences.Editor editor = mSharedPrefs.edit();
				editor.putLong("elapsed_time_millis", elapsedTime);
				editor.commit();

				// Speaks when the second count hits a multiple of the interval in minutes: with
				// interval 1, at 60, 120 and 180 s. timeSec > 0 skips second 0, which is a
				// multiple of any interval.
				if ((speech != null) && mSpeaker && !callInProgress && (timeSec > 0) && (timeSec % (mElapsedTimeSpeechInterval*60) == 0))
					speech.sayElapsedTime(elapsedTime, elapsedDistance, averageSpeed);
			}
		}
	};

	/**
	 * Repeats every NOGPSSIGNAL_INTERVAL (5 s) once armed. Only in an active session with the
	 * speaker on and no call does it act: the first run speaks if noGPSsignalVoice is on and asks
	 * for AGPS, later runs beep through playEarconIfNotSpeaking if noGPSsignalAcoustic is on.
	 */
	private Runnable noGpsSignalTask = new Runnable()
	{
		public void run()
		{
			try
			{
				noGpsSignalHandler.removeCallbacks(noGpsSignalTask);
				
				if ((speech != null) && mSpeaker && !callInProgress && (monitoring == MONITORING_STARTED || monitoring == MONITORING_RESUMED))
				{
					boolean noGPSsignalVocal = mSharedPrefs.getBoolean("noGPSsignalVoice", true);
					boolean noGPSsignalAcoustic = mSharedPrefs.getBoolean("noGPSsignalAcoustic", true);
					
					if (noGpsSignalFirst)
					{
						if (noGPSsignalVocal)
							speech.sayNoGpsSignal();
					
						agpsEnabled = true;
						setAgpsStatus();
					}
					else if (noGPSsignalAcoustic)
					{
						speech.playEarconIfNotSpeaking(R.raw.beep01);
					}
				}

				// Cleared even when nothing was said, so the voice warning and the AGPS request
				// come only on the first run after the timer was armed.
				noGpsSignalFirst = false;
				noGpsSignalHandler.postDelayed(noGpsSignalTask, NOGPSSIGNAL_INTERVAL);
			}
			catch (Exception e)
			{
				AppLog.error(TAG, "E19", "Runnable noGpsSignalTask - " + e.toString());
			}
		}
	};
	
	/**
	 * Relays the Speech language check to the listener set by setOnLanguageResult; with no
	 * listener set, the result is dropped.
	 */
	Speech.OnLanguageResult onSpeechLanguageResult = new Speech.OnLanguageResult()
	{
		@Override
		public void onOk()
		{
			if (onLanguageResult != null)
				onLanguageResult.onOk();
		}

		@Override
		public void onKo()
		{
			if (onLanguageResult != null)
				onLanguageResult.onKo();
		}
	};
	
	private static Speech speech;

	protected OnLanguageResult onLanguageResult;

	/**
	 * Called by CurrentTimeManager on each time change: stores the time, broadcasts unless
	 * minimized or shutting down, and speaks it only when canSpeechCurrentTime allows.
	 */
	CurrentTimeManager.OnChangeListener currentTimeChangeListener = new CurrentTimeManager.OnChangeListener()
	{
		@Override
		public void onTimeChange(long timeMillis)
		{
			currentTime = timeMillis;

			if (!shuttingDown && !isMinimized)
				broadcastCurrentTimeChange();
			
			if (canSpeechCurrentTime())
				speech.sayCurrentTime(currentTime);
		}
	};
	
	private CurrentTimeManager currentTimeManager;

	/**
	 * Resets static flags and makes new buffers, because static state outlives an earlier instance
	 * in the same process.
	 */
	public GpsService()
	{
		shuttingDown = false;
		isMinimized = false;
		mCurrentTimeSpeechInterval = CURRENT_TIME_SPEECH_INTERVAL;
		mElapsedTimeSpeechInterval = ELAPSED_TIME_SPEECH_INTERVAL;
		compassBuffer = new CompassBuffer(COMPASS_VALUES);
		altitudeBuffer = new DoubleBuffer(ALTITUDE_VALUES);
	}
	    
    /**
    * Class used for the client Binder.  The Binder object is responsible for
    * returning an instance of "GpsService" to the client.
    */
    public class GpsServiceBinder extends Binder
    {
        /** Method which informs that the service is bounded. */
        public GpsService getInstance()
        {
            // Returns the running service itself, so bound clients can call instance methods such
            // as startMonitoring and showNotification.
            return GpsService.this;
        }
    }

    /**
     * One binder per service instance; onBind returns the same object to every client.
     */
    private IBinder binder = new GpsServiceBinder();

    @Override
    public synchronized IBinder onBind(Intent intent)
    {
        return binder;
    }

	/**
	 * Runs on every start request, and each run creates preferences, sensors, handlers, receiver
	 * and Speech and registers the listeners again. mSharedPrefs and sensorManager must be set
	 * before the pressure and altitude setup, and locationManager before resetLocationManager. An
	 * exception is logged and the rest of the setup skipped; START_STICKY asks the system to
	 * restart the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			reset();
			
			running = true;

			// AGPS is requested until a session starts and satellites are in use.
			agpsEnabled = true;

			// initialize preferences (union of settings and defaultSettings)
			// remember to change defaultSettings if changing settings
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			
			// initialize sensors
			sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
			
			// if pressure sensor enabled from preferences, load altitude correction from preferences
			loadUsePressureSensorFromPrefs();
			
			// detect if should use geoid, standard of pressure
			detectAltitudeType();
			
			// initialize the current time manager helper
			currentTimeManager = new CurrentTimeManager(currentTimeChangeListener);
			currentTimeManager.start();
	
			locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
	
			// Sent before polling starts, so any reset reaches the GPS provider before updates are
			// requested.
			resetLocationManager();
	
			controlGpsEnableHandler = new Handler();
			controlGpsEnableHandler.removeCallbacks(controlGpsEnabledTask);
			// Delay 0 runs the provider check on the next pass of the message loop rather than
			// inside this call.
			controlGpsEnableHandler.postDelayed(controlGpsEnabledTask, 0);
	
			// sensors
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);		
			mGravity = null;
			mGeomagnetic = null;
			location = null;
			gpsStatus = null;
			if (accelerometer != null)
				sensorManager.registerListener(compassSensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
			if (magnetometer != null)
				sensorManager.registerListener(compassSensorEventListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
	
			// Phone state broadcasts drive callInProgress, which holds back speech during calls.
			IntentFilter callReceiverFilter = new IntentFilter("android.intent.action.PHONE_STATE");
			callReceiver = new CallReceiver();
			this.registerReceiver(callReceiver, callReceiverFilter);
	
			noGpsSignalHandler = new Handler();
			// Created here but armed only when a session starts without a position or the signal
			// is lost.
			noGpsSignalHandler.removeCallbacks(noGpsSignalTask);

			// The speech language comes from the speech_language preference, default en.
			String speechLanguage = mSharedPrefs.getString("speech_language", "en");
			speech = new Speech(getBaseContext(), onSpeechLanguageResult, speechLanguage);
			speech.setCurrentTimeEnabled(mCurrentTimeSpeechEnabled);
			speech.setCurrentTimeInterval(mCurrentTimeSpeechInterval);
		}
		catch (Exception ex)
		{
			AppLog.error(TAG, "E01", "onStartCommand - " + ex.toString());
		}
		return Service.START_STICKY;
	}
	
	/**
	 * Sets shuttingDown first so callbacks still queued skip broadcasts and ignore locations
	 * during teardown, then unregisters location and sensor listeners, removes every timer task
	 * and shuts speech down. Static references are nulled, but satellite counts, session totals
	 * and lastKnownLocation keep their values.
	 */
	@Override
	public void onDestroy()
	{
		shuttingDown = true;
		
		reset();

		running = false;
		
		if (currentTimeManager != null)
			currentTimeManager.stop();
		
		if (locationManager != null)
		{
			if (agpsLocationListener != null)
				locationManager.removeUpdates(agpsLocationListener);
			
			if (gpsLocationListener != null)
				locationManager.removeUpdates(gpsLocationListener);
	
			if (gnssStatusCallback != null)
				locationManager.unregisterGnssStatusCallback(gnssStatusCallback);

			if (gpsNmeaListener != null)
				locationManager.removeNmeaListener(gpsNmeaListener);
		}
		
		if (monitoringHandler != null)
			monitoringHandler.removeCallbacks(monitoringTask);
		
		if (controlGpsEnableHandler != null)
			controlGpsEnableHandler.removeCallbacks(controlGpsEnabledTask);
		
		if (noGpsSignalHandler != null)
			noGpsSignalHandler.removeCallbacks(noGpsSignalTask);

		if (sensorManager != null)
		{
			if (compassSensorEventListener != null)
				try
				{
					sensorManager.unregisterListener(compassSensorEventListener);
				}
				catch (Exception ex){}

			// The pressure listener is registered only for type P, so only then is it removed.
			if ((pressureSensorEventListener != null) && (altitudeType.equals("P")))
				try
				{
					sensorManager.unregisterListener(pressureSensorEventListener);
				}
				catch (Exception ex){}
		}
		
		// unregisterReceiver throws when the receiver was never registered, as when onStartCommand
		// failed earlier, and that exception is ignored here.
		try
		{
			this.unregisterReceiver(callReceiver);
		}
		catch (Exception ex){}

		if (speech != null)
		{
			speech.stop();
			speech.shutdown();
		}
		
		// release memory
		sensorManager = null;
		locationManager = null;
		speech = null;
		location = null;
		gpsStatus = null;
		monitoringHandler = null;
		controlGpsEnableHandler = null;
		noGpsSignalHandler = null;
		
		super.onDestroy();
	}

	/**
	 * Sets the altitude source from the altitude_type preference, default G. It first unregisters
	 * the pressure listener if the current type is P, so a repeated call starts without one; type
	 * P then registers the pressure sensor and falls back to G when the device has none.
	 * mSharedPrefs and sensorManager must be set.
	 */
	public void detectAltitudeType()
	{
		if (altitudeType.equals("P"))
		{
			// if altitude type == Pressure
			if (pressureSensorEventListener != null)
			{
				try
				{
					sensorManager.unregisterListener(pressureSensorEventListener);
				}
				catch (Exception ex){}
			}
			
			pressure = null;
		}
		
		String newAltitudeType = mSharedPrefs.getString("altitude_type", "G");
		if (newAltitudeType.equals("P"))
		{
			// if altitude type == Pressure
			pressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			if (pressure != null)
			{
				sensorManager.registerListener(pressureSensorEventListener, pressure, SensorManager.SENSOR_DELAY_NORMAL);
				altitudeType = newAltitudeType;
			}
			else
				altitudeType = "G"; // force geoid when pressure is not available

		}
		else
			altitudeType = newAltitudeType;
	}

	/**
	 * Registers the GNSS status and NMEA callbacks on Handlers of the calling thread, turns AGPS
	 * on through setAgpsStatus, then requests GPS updates with 0 ms and 0 m limits, so every GPS
	 * location is delivered.
	 */
	private void startLocationManager()
	{
		// register the listener that handles GPS status
		locationManager.registerGnssStatusCallback(gnssStatusCallback, new Handler());
				
		// register the listener that catches the geoid correction from the GPS NMEA sentences
		locationManager.addNmeaListener(gpsNmeaListener, new Handler());

		// start AGPS
		agpsEnabled = true;
		setAgpsStatus();
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
	}

	/**
	 * Called only from setAgpsStatus, which decides when network updates run.
	 */
	private void enableAgpsListener()
	{
		if (agpsLocationListener != null)
		{
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, agpsLocationListener);
		}
	}
	
	private void disableAgpsListener()
	{
		if (agpsLocationListener != null)
		{
			locationManager.removeUpdates(agpsLocationListener);
		}
	}

	public void setAgpsStatus()
	{
		// Priority order: a disabled network provider comes first, then the "agps" preference,
		// then agpsEnabled. The preference off and agpsEnabled remove the network listener, which a
		// disabled provider keeps to notice its return; every case broadcasts the AGPS status. If
		// locationManager is null, the check goes straight to the preference.
		if ((locationManager != null) && (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
		{
			agpsStatus = AGPS_STATUS_NO_SYSTEM;
		}
		else if (!mSharedPrefs.getBoolean("agps", true))
		{
			agpsStatus = AGPS_STATUS_NO_PREFS;
			disableAgpsListener();
		}
		else
		{
			if (agpsEnabled)
			{
				agpsStatus = AGPS_STATUS_ENABLED;
				enableAgpsListener();
			}
			else
			{
				agpsStatus = AGPS_STATUS_DISABLED;
				disableAgpsListener();
			}
		}
		// Ends with setGpsLevel so a level of AGPS falls to WAIT whenever network updates were
		// just refused.
		broadcastAgpsChange();
		setGpsLevel();
	}
	
	/**
	 * Example: gpsLevel is AGPS and a session starts with agpsEnabled false, so the level becomes
	 * WAIT. It broadcasts even when nothing changed.
	 */
	public void setGpsLevel()
	{
		if ((gpsLevel == GPS_LEVEL_AGPS) && (!agpsEnabled || (agpsStatus != AGPS_STATUS_ENABLED)))
			gpsLevel = GPS_LEVEL_WAIT;
		broadcastGpsLevelChange();
	}
	
	private void sendGpsLocation(Location location)
	{
		if (!shuttingDown)
		{
			// The parameter shadows the static field; this.location writes the static field that
			// getLocation returns.
			this.location = location;

			// Network fixes carry -9999 for altitude and speed and no bearing (a bearing is kept in
			// [0, 360)) because only GPS gives these, and they add nothing to the distance. They
			// still become lastKnownLocation, so the next GPS fix measures its distance from the
			// network position.
			if (gpsLevel == GPS_LEVEL_AGPS)
			{
				location.setAltitude(Prefs.DEFAULT_ALTITUDE);
				location.removeBearing();
				location.setSpeed(Prefs.DEFAULT_SPEED);
			}
			else
			{
				if ((lastKnownLocation != null) && (location != null))
				{
					if ((monitoring == MONITORING_STARTED) || (monitoring == MONITORING_RESUMED))
					{
						// distanceTo returns metres, so elapsedDistance stays in metres across
						// restored sessions.
						elapsedDistance += location.distanceTo(lastKnownLocation);
						// maxSpeed is null only before startMonitoring; the first comparison then
						// takes the current speed.
						if ((maxSpeed == null) || (maxSpeed < location.getSpeed()))
						{
							maxSpeed = location.getSpeed();
						}
						// Average in m/s: metres times 1000 over milliseconds. Example: 1500 m
						// over 600000 ms gives 1500 * 1000 / 600000 = 2.5 m/s.
						averageSpeed = elapsedDistance * 1000.0f / elapsedTime;
						
						// remember last speed
						SharedPreferences.Editor editor = mSharedPrefs.edit();
						// Saved with each GPS location of the session, next to the elapsed time
						// the ticker saves.
						editor.putFloat("elapsed_distance", elapsedDistance);
						editor.putFloat("average_speed", averageSpeed);
						editor.putFloat("max_speed", maxSpeed);
						editor.commit();
					}
				}
			}

			lastKnownLocation = location;

			if (!isMinimized)
			{
				broadcastGpsLocationChange();

				// Unless it comes from the pressure sensor (type P), altitude comes from the
				// location, so it changes whenever a fix arrives.
				if (!usePressureSensor || !altitudeType.equals("P"))
				{
					broadcastAltitudeChange();			
				}
			}
		}
	}

	public void loadUsePressureSensorFromPrefs()
	{
		// Default true; the pressure listener records nothing while this is false.
		usePressureSensor = mSharedPrefs.getBoolean("use_pressure_sensor", true);
	}
	
	/**
	 * Clears the live readings only; satellite counts, session totals and lastKnownLocation keep
	 * their values.
	 */
	public void reset()
	{
		gpsLevel = GPS_LEVEL_OFF;
		location = null;
		gpsStatus = null;
		compassDegree = 0;
	}

	public static boolean isRunning()
	{
		// True from onStartCommand until onDestroy; static, so callers can check it without
		// binding.
		return running;
	}

	public boolean hasGPS(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		// Reports whether the device declares GPS hardware, not whether the provider is enabled.
		return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}
	
	public void startMonitoring()
	{
		// Starts a fresh session with zero totals, which also makes it announce a start rather
		// than a resume.
		startMonitoring(0, 0, 0);
	}
	
	/**
	 * Begins or restores a session: saved elapsed time, distance and max speed continue the
	 * totals, and a non-zero elapsed time makes it announce a resume. It turns AGPS off, starts
	 * the ticker at once and arms the no-signal alert when the level is neither ON nor AGPS.
	 */
	public void startMonitoring(long _elapsedTimeMillis, float _elapsedDistance, float _maxSpeed)
	{
		monitoring = MONITORING_STARTED;
		lastTimeMillis = System.currentTimeMillis();
		lastTimeSec = -1;
		elapsedTime = _elapsedTimeMillis;
		elapsedDistance = _elapsedDistance;
		maxSpeed = _maxSpeed;
		averageSpeed = null;

		agpsEnabled = false;
		setAgpsStatus();
		monitoringHandler = new Handler();
		monitoringHandler.removeCallbacks(monitoringTask);
		monitoringHandler.postDelayed(monitoringTask, 0);

		if ((speech != null) && mSpeaker && !callInProgress)
		{
			if (_elapsedTimeMillis == 0)
				speech.sayMonitoringStart();
			else
				speech.sayMonitoringResume();
		}
		
		if ((gpsLevel != GpsService.GPS_LEVEL_ON) && (gpsLevel != GpsService.GPS_LEVEL_AGPS))
		{
			noGpsSignalFirst = true;
			// Uses the handler created in onStartCommand, which must have run before a session
			// starts.
			noGpsSignalHandler.postDelayed(noGpsSignalTask, NOGPSSIGNAL_INTERVAL);
		}
	}

	/**
	 * Adds the time since the last tick to elapsedTime so the partial second is kept, and
	 * resumeMonitoring later resets lastTimeMillis so the pause is not counted. It turns AGPS back
	 * on and stops both the ticker and the no-signal alerts.
	 */
	public void pauseMonitoring()
	{
		monitoring = MONITORING_PAUSED;
		elapsedTime += System.currentTimeMillis() - lastTimeMillis;
		agpsEnabled = true;
		setAgpsStatus();
		if (monitoringHandler != null)
			monitoringHandler.removeCallbacks(monitoringTask);

		if (noGpsSignalHandler != null)
			noGpsSignalHandler.removeCallbacks(noGpsSignalTask);
		
		if ((speech != null) && mSpeaker && !callInProgress)
			speech.sayMonitoringPause();
	}

	/**
	 * Restarts the ticker from now but does not arm the no-signal alert, which starts again only
	 * when the signal is lost; the broadcasts refresh the screen with the current state.
	 */
	public void resumeMonitoring()
	{
		monitoring = MONITORING_RESUMED;
		lastTimeMillis = System.currentTimeMillis();
		agpsEnabled = false;
		setAgpsStatus();

		if (monitoringHandler != null)
		{
			monitoringHandler.removeCallbacks(monitoringTask);
			monitoringHandler.postDelayed(monitoringTask, 0);
		}

		if ((speech != null) && mSpeaker && !callInProgress)
			speech.sayMonitoringResume();

		if (!shuttingDown && !isMinimized)
		{
			broadcastGpsStatusChange();
			broadcastGpsLevelChange();
		}
	}

	/**
	 * monitoring becomes STOPPED only when a ticker Handler exists, that is after startMonitoring
	 * has run. Totals keep their values, and the no-signal task keeps repeating but stays silent,
	 * since it acts only in STARTED or RESUMED.
	 */
	public void stopMonitoring()
	{
		agpsEnabled = true;
		setAgpsStatus();

		if (monitoringHandler != null)
		{
			monitoring = MONITORING_STOPPED;
			monitoringHandler.removeCallbacks(monitoringTask);
		}

		if ((speech != null) && mSpeaker && !callInProgress)
			speech.sayMonitoringStop();
	}

	private boolean canSpeechCurrentTime()
	{
		// Current time is spoken only during an active session, with speaker and time speech on
		// and no call.
		return (speech != null) &&
		mSpeaker &&
		mCurrentTimeSpeechEnabled && 
		!callInProgress &&
		((getMonitoring() == MONITORING_STARTED) || (getMonitoring() == MONITORING_RESUMED));
	}
	
    /**
     * Puts the service in the foreground with a notification that opens NavigationActivity, and
     * sets isMinimized so many broadcasts stop until cancelNotification.
     */
    public synchronized void showNotification(Context context, int notificationType)
	{
		int icon = R.drawable.ic_notification_3;
		long when = System.currentTimeMillis();
		
		// get resources text
		CharSequence contentTitle = context.getResources().getString(R.string.app_name);
		CharSequence contentText =  context.getResources().getString(notificationType == NOTIFICATION_ACTIVE ? 
				R.string.notification_active : R.string.notification_monitoring);
		CharSequence tickerText = context.getResources().getString(notificationType == NOTIFICATION_ACTIVE ? 
				R.string.notification_active : R.string.notification_monitoring);
	
		Notification notification = new Notification(icon, tickerText, when);
	
		// Clear-all does not remove it; tapping it does.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// hide the notification after its selected
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
	    Intent notificationIntent = new Intent(context, NavigationActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	
	    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the tap
	    // always uses this intent.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	
	    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	
	    startForeground(GPS_NOTIFICATION, notification);
	    isMinimized = true;
	}

    public synchronized void cancelNotification(Context context)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(GPS_NOTIFICATION);
		
		// stopForeground(true) also removes the notification; clearing isMinimized lets broadcasts
		// flow again.
		stopForeground(true);
		isMinimized = false;
	}

    public static boolean isShowingMap()
    {
    	return mShowingMap;
    }	
    
    public static void setShowingMap(boolean showingMap)
    {
    	mShowingMap = showingMap;
    }

	public static void setSpeaker(boolean speaker)
	{
		// Turning the speaker off also stops whatever is being spoken now.
		mSpeaker = speaker;
		if (speech != null)
    	{
			if (!mSpeaker)
			{
				speech.stop();
			}
    	}
	}

	public static void setCurrentTimeSpeechEnabled(boolean currentTimeSpeechEnabled)
	{
		mCurrentTimeSpeechEnabled = currentTimeSpeechEnabled;
		if (speech != null)
			speech.setCurrentTimeEnabled(currentTimeSpeechEnabled);
	}

	public static void setCurrentTimeSpeechInterval(int currentTimeSpeechInterval)
	{
		// Kept in the static field too, so a Speech created by a later onStartCommand starts with
		// this interval.
		mCurrentTimeSpeechInterval = currentTimeSpeechInterval;
		// Speech took the interval when the service started; a later choice reaches it here.
		if (speech != null)
			speech.setCurrentTimeInterval(currentTimeSpeechInterval);
	}

	public static void setElapsedTimeSpeechInterval(int elapsedTimeSpeechInterval)
	{
		// In minutes; the ticker multiplies it by 60 and reads it at each new second.
		mElapsedTimeSpeechInterval = elapsedTimeSpeechInterval;
	}
	
	public static double getGeoidCorrection()
	{
		return geoidCorrection;
	}

	public static int getSatInUse()
	{
		return satInUse;
	}

	public static int getSatInView()
	{
		return satInView;
	}

	public static List<GpsSatellite> getSatellites()
	{
		// Returns the shared list object itself, which the next satellite status event replaces.
		return satellites;
	}

	public static int getMonitoring()
	{
		return monitoring;
	}

	public String getLocationProvider()
	{
		return this.locationProvider;
	}

	public void assignSpeechLocale(String speechLanguage)
	{
		if (speech != null)
		{
			// Speech stops before the language changes.
			speech.stop();
			speech.setLanguage(speechLanguage);
		}
	}
	
	public static int getCompassDegree()
	{
		return compassDegree;
	}

	public static Long getCurrentTime()
	{
		return currentTime;
	}

	public static Long getElapsedTime()
	{
		return elapsedTime;
	}

	public static Float getElapsedDistance()
	{
		return elapsedDistance;
	}

	public static Float getMaxSpeed()
	{
		return maxSpeed;
	}

	public static Float getAverageSpeed()
	{
		return averageSpeed;
	}

	public static int getLocationFrom()
	{
		return locationFrom;
	}
	
	public static Location getLocation()
	{
		return location;
	}

	public static Location getLastKnownLocation()
	{
		return lastKnownLocation;
	}

	public static GpsStatus getGpsStatus()
	{
		return gpsStatus;
	}

	public static int getGpsLevel()
	{
		return gpsLevel;
	}

	public static int getAgpsStatus()
	{
		return agpsStatus;
	}

	/**
	 * Geoid altitude is the GPS altitude minus the correction taken from GPGGA. The value is -9999
	 * when there is no location, the location has the -9999 altitude of a network fix, or the type
	 * is unknown.
	 */
	public static double getAltitude()
	{
		double altitude = Prefs.DEFAULT_ALTITUDE;
		if (altitudeType.equals("S"))
		{
			// S returns the raw location altitude, so a network location gives
			// Prefs.DEFAULT_ALTITUDE.
			altitude = (location != null) ? location.getAltitude() : Prefs.DEFAULT_ALTITUDE;
		}
		else if (altitudeType.equals("G"))
		{
			// Example: location altitude 120.0 and geoid correction 47.5 give 120.0 - 47.5 = 72.5.
			altitude = (location != null) && (location.getAltitude() != Prefs.DEFAULT_ALTITUDE) ? location.getAltitude() - GpsService.getGeoidCorrection() : Prefs.DEFAULT_ALTITUDE;
		}
		else if (altitudeType.equals("P"))
		{
			// P returns the smoothed pressure altitude, which stays at its start value until the
			// first pressure reading.
			altitude = GpsService.altitude; 
		}
		
		return altitude;
	}

	public static boolean canSpeech()
	{
		return Speech.canSpeech();
	}

	/**
	 * True once the speech engine has started, so canSpeech() tells the result of a language check.
	 */
	public static boolean isSpeechInitialized()
	{
		return (speech != null) && speech.isInitialized();
	}

	/**
	 * The listener receives the result of Speech's language check through onSpeechLanguageResult.
	 */
	public void setOnLanguageResult(OnLanguageResult onLanguageResult)
	{
		this.onLanguageResult = onLanguageResult;
	}

   /**
    * Callback for the speech language check: onOk for success, onKo for failure.
    */
   public interface OnLanguageResult
   {
      public void onOk();
      public void onKo();
   }

	/**
	 * Only when the agps_reset preference is true (default true) does it fetch the LocationManager
	 * again and send the GPS provider the three extra commands named by their strings. Any
	 * exception ends the step without a log.
	 */
	public void resetLocationManager()
	{
		if (locationManager != null)
		{
			try
			{
				boolean agpsReset = mSharedPrefs.getBoolean("agps_reset", true);
				if (agpsReset)
				{
					locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	
					locationManager.sendExtraCommand("gps", "delete_aiding_data", null);
	
					Bundle bundle = new Bundle();
					locationManager.sendExtraCommand("gps", "force_xtra_injection", bundle);
					locationManager.sendExtraCommand("gps", "force_time_injection", bundle);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	private void broadcastCompassChange()
	{
		Intent intent = new Intent(COMPASS_CHANGE_FILTER);
		sendBroadcast(intent);
	}
	
	private void broadcastCurrentTimeChange()
	{
		Intent intent = new Intent(CURRENT_TIME_CHANGE_FILTER);
		sendBroadcast(intent);
	}
	
	private void broadcastElapsedTimeChange()
	{
		Intent intent = new Intent(ELAPSED_TIME_CHANGE_FILTER);
		sendBroadcast(intent);
	}
	
	private void broadcastGpsLevelChange()
	{
		Intent intent = new Intent(GPS_LEVEL_CHANGE_FILTER);
		sendBroadcast(intent);
	}
	
	private void broadcastGpsStatusChange()
	{
		Intent intent = new Intent(GPS_STATUS_CHANGE_FILTER);
		sendBroadcast(intent);
	}
	
	private void broadcastGpsLocationChange()
	{
		Intent intent = new Intent(GPS_LOCATION_CHANGE_FILTER);
		sendBroadcast(intent);
	}
	
	private void broadcastAltitudeChange()
	{
		Intent intent = new Intent(ALTITUDE_CHANGE_FILTER);
		sendBroadcast(intent);
	}
	
	private void broadcastAgpsChange()
	{
		Intent intent = new Intent(AGPS_STATUS_CHANGE_FILTER);
		sendBroadcast(intent);
	}
	
	/**
	 * Any phone state other than idle counts as a call: speech stops at once and further speech is
	 * held until the state is idle again.
	 */
	public class CallReceiver extends BroadcastReceiver
	{
		@Override 
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				String state = bundle.getString("state");
				if (!state.equals(TelephonyManager.EXTRA_STATE_IDLE))
				{
					callInProgress = true;
					
					if (speech != null)
					{
						speech.stop();
					}
				}
				else
				{
					callInProgress = false;
				}
			}
	    }
	}
}
