/*
 * Speaks monitoring announcements, elapsed-time summaries and the current time through Android
 * TextToSpeech in a chosen language, and plays beep earcons. The constructor starts the engine
 * asynchronously, and its onInit callback calls setLanguage. setLanguage probes locale
 * availability, reports onOk or onKo, and loads the phrase strings from resources built for that
 * locale. say speaks only after that setup succeeded and only with transient audio focus. The
 * focus listener ducks or restores the music stream volume saved in mActualVolume, and the
 * utterance-completed listener restores it and releases focus.
 */
package com.soldario.speech;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.Util;
import com.soldario.utilities.AppLog;

import java.util.HashMap;
import java.util.Locale;

public class Speech {
	private Context mContext;
	private boolean mInitialized;
	/**
	 * Static, so it is shared by every instance and read through canSpeech(). onInit resets it and
	 * setLanguage sets it.
	 */
	private static boolean mCanSpeech = false;
	private Locale mSpeechLocale;
	private String mSpeechLanguage;
	private TextToSpeech mTts;
	private AudioManager mAudioManager;
	/**
	 * Music stream volume saved before ducking. -1 means there is nothing to restore.
	 */
	private int mActualVolume;
	protected OnLanguageResult onLanguageResult;
	private Resources resources;
	private String pkg;
	private boolean currentTimeEnabled = true;
	/**
	 * Minutes between spoken clock times, used as a modulus in sayCurrentTime.
	 */
	private int currentTimeInterval = 5;
	
	// Speech
	private String _monitoringStart;
	private String _monitoringResume;
	private String _monitoringPause;
	private String _monitoringStop;
	private String _currentTimeType;
	
	private String _noGpsSignal;
	private String _speechIts;
	private String _speechTo;
	private String _speechPast;
	private String _speechTime; // Time
	private String _speech1Hour;
	private String _speechHours;
	private String _speech1Minute;
	private String _speechMinutes;
	private String _speechDistance; // Distance
	private String _speechMT;
	private String _speechKM;
	private String _speechYD;
	private String _speechMI;
	private String _speechNM;
	private String _speechAvgSpeed; // Average Speed
	private String _speechMTmin;
	private String _speechYDmin;
	private String _speechEqualTo;
	private String _speechKMH;
	private String _speechMPH;
	private String _speechKN;
	/**
	 * Both hour arrays have 25 entries for indexes 0..24, so an index of hour + 1 at hour 23 stays
	 * in range. _speechM holds 11 entries for 5..55 minutes, indexed by minute/5 - 1.
	 */
	private String[] _speechHH;
	private String[] _speechH;
	private String[] _speechM;	
	
	public Speech(Context context, OnLanguageResult onLanguageResult, String speechLanguage){
		mContext = context;
		mInitialized = false;
		mSpeechLanguage = speechLanguage;
		this.onLanguageResult = onLanguageResult;
		
		pkg = Util.getPackage(mContext);
		
		// AUDIO
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mActualVolume = -1;
		
		// TTS
		mTts = new TextToSpeech(mContext, onInitListener);		
	}

	public boolean isInitialized(){
		return mInitialized;
	}
	
	public boolean hasSpeechLocale(){
		return mSpeechLocale != null;
	}
	
	public void setLanguage(String language){
		mSpeechLocale = createSpeechLocale(language);

		int availability = 0;
		// Tries up to four times with 500 ms pauses, so the calling thread can block for about two
		// seconds if the language never becomes available.
		for (int i = 0; i < 4; i++) {
			availability = isLanguageAvailable(mSpeechLocale);
			mCanSpeech = getCanSpeech(availability);
			if (mCanSpeech) {
				break;
			} else {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		}
		
		// Listeners hear the result before the phrase strings are loaded. The strings are loaded
		// even when speech is unavailable.
		sendLanguageAvailable();
		resources = loadResources();
		assignSpeechValuesFromResources();
		
		if(mCanSpeech){
			mTts.setLanguage(mSpeechLocale);
			mTts.setOnUtteranceCompletedListener(onUtteranceCompletedListener);
		}
	}
	
	public int isLanguageAvailable(Locale locale) {
		return mTts.isLanguageAvailable(locale);
	}
	
	private boolean getCanSpeech(int availability){
		// Only country-level matches count. LANG_AVAILABLE, a language without its country, leaves
		// speech disabled.
		return (availability == TextToSpeech.LANG_COUNTRY_AVAILABLE) || (availability == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE);
	}
	
	private void sendLanguageAvailable(){
		if(onLanguageResult != null){
			if(mCanSpeech){ onLanguageResult.onOk(); }else{ onLanguageResult.onKo();}
		}
	}
    
	private Resources loadResources() {
        // Copies the configuration, and the speech texts come from resources of their own, so
        // changing its locale leaves the app's own resources in the UI language.
        Configuration speechConfiguration = new Configuration(mContext.getResources().getConfiguration());
        speechConfiguration.locale = mSpeechLocale;		
		return mContext.createConfigurationContext(speechConfiguration).getResources();
	}
    
	/**
	 * Matches the code case-insensitively. Any unlisted code falls back to English (GB).
	 */
	public Locale createSpeechLocale(String language){
		Locale slocale = null;
		if(language.equalsIgnoreCase("en")){
			slocale = new Locale("en", "GB");
		}else if(language.equalsIgnoreCase("it")){
			slocale = new Locale("it", "IT");
		}else if(language.equalsIgnoreCase("fr")){
			slocale = new Locale("fr", "FR");
		}else if(language.equalsIgnoreCase("es")){
			slocale = new Locale("es", "ES");
		}else if(language.equalsIgnoreCase("ru")){
			slocale = new Locale("ru", "RU");
		}else{
			slocale = new Locale("en", "GB");
		}
		return slocale;
	}

	public void say(String message){
		try {
			// Otherwise, and also when focus is denied, the message is dropped without notice.
			if(mInitialized && mSpeechLocale != null && mCanSpeech){
				int result = mAudioManager.requestAudioFocus(audioFocusChangeListener,
			    		  AudioManager.STREAM_MUSIC, 
			    		  AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

			    if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
		    		HashMap<String, String> hashAlarm = new HashMap<String, String>();
		    	    // Every utterance carries the same id, and the completion listener does not
		    	    // check it, so each finished utterance restores the volume and releases focus.
		    	    hashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "test");
		    		mTts.speak(message, TextToSpeech.QUEUE_ADD, hashAlarm);
			    }	
			}
		}catch (Exception e) {
			AppLog.error("Speech", "E02", "say - " + e.toString());
		}
	}	
	
	public boolean playEarconIfNotSpeaking(int rawId) {
		// Returns false without queuing anything while speech is playing.
		boolean canPlayEarcon = !mTts.isSpeaking();
		if(canPlayEarcon){
			return playEarcon(rawId, TextToSpeech.QUEUE_ADD, pkg);
		}else{
			return false;
		}
	}

	public boolean playEarcon(int rawId, String pkg) {
		return playEarcon(rawId, TextToSpeech.QUEUE_ADD, pkg);	
	}
	
	public boolean playEarcon(int rawId, int queueMode, String pkg) {
		// Registers the raw resource under the fixed name "[beep]" on every call, so the latest
		// rawId replaces the earlier mapping. The method returns true whatever the engine does.
		mTts.addEarcon("[beep]", pkg, rawId);
		mTts.playEarcon("[beep]", queueMode, null);
		return true;
	}

	public void sayMonitoringStart() {
		say(_monitoringStart); // Monitoring start
	}	

	public void sayMonitoringResume() {
		say(_monitoringResume); // Monitoring resumed
	}	

	public void sayMonitoringPause() {
		say(_monitoringPause); // Monitoring paused
	}	

	public void sayMonitoringStop() {
		say(_monitoringStop); // Monitoring stop
	}	

	public void sayNoGpsSignal() {
		say(_noGpsSignal); // No GPS signal
	}	
	
	public void sayElapsedTime(long elapsedTime, Float elapsedDistance, Float averageSpeed) {
		// A missing distance is spoken as 0. averageSpeed is passed to Util unchanged, null
		// included.
		float avDistance = (elapsedDistance==null) ? 0 : elapsedDistance;
		String message = Util.speechTime(_speechTime, _speech1Hour, _speechHours, _speech1Minute, _speechMinutes, elapsedTime)
				+ " " + Util.speechDistance(mContext, _speechDistance, _speechMT, _speechKM, _speechYD, _speechMI, _speechNM, avDistance) 
				+ " " + Util.speechAvgSpeed(mContext, _speechAvgSpeed, _speechMTmin, _speechYDmin, _speechEqualTo, _speechKMH, _speechMPH, _speechKN, averageSpeed);
		say(message); 
	}	

	public void stop(){
		try {
			if(mTts != null){
				mTts.stop();
			}
		} catch (Exception e) {
			AppLog.error("Speech", "E03", "stop - " + e.toString());
		}
	}

	public void shutdown(){
		try {
			if(mTts != null){
				mTts.shutdown();
			}
		} catch (Exception e) {
			AppLog.error("Speech", "E04", "shutdown - " + e.toString());
		}
	}
	
	
	public void setCurrentTimeEnabled(boolean currentTimeEnabled) {
		this.currentTimeEnabled = currentTimeEnabled;
	}
	public void setCurrentTimeInterval(int currentTimeInterval) {
		this.currentTimeInterval = currentTimeInterval;
	}

	public void sayCurrentTime(long time) {
		// Util splits the timestamp into clock fields. Only the zero second of a minute can pass
		// the check below.
		int hour = Util.toHours(time);
		int minute = Util.toMinutes(time);
		int second = Util.toSeconds(time);
		// Speaks only on whole minutes that are multiples of currentTimeInterval, e.g. 10:00 and
		// 10:05 with the default 5, while currentTimeEnabled. An interval of 0 throws
		// ArithmeticException. The earcon is queued ahead of the message.
		if(second == 0 && currentTimeEnabled){
			if (minute % currentTimeInterval == 0) {
				String message = formatCurrentTimeForSpeech(hour, minute);
				if (message != null) {
					playEarcon(R.raw.beep02, pkg);
					say(message);
				}
			}
		}
	}
	
	/**
	 * Returns null for type "--", and sayCurrentTime then skips the beep. An unrecognized type
	 * keeps the empty string, which still gets the beep and an empty say.
	 */
	private String formatCurrentTimeForSpeech(int hour, int minute){
		String msg = "";
		if("--".equals(_currentTimeType)){ // No speech
			msg = null;
		}else if("it".equals(_currentTimeType)){ // Italian
			if(minute == 0){
				msg = _speechH[hour];
			}else if(minute <= 35){
				// Italian, 10:40: 40 > 35, so the else branch below gives _speechHH[11], _speechTo
				// and _speechM[7], the "speech_m40" entry. Here the full hour uses _speechH.
				msg = _speechHH[hour] + " " + _speechPast + " " + _speechM[minute/5 - 1];
			}else{
				msg = _speechHH[hour + 1] + " " + _speechTo + " " + _speechM[minute/5 - 1];
			}
		}else if("en".equals(_currentTimeType)){ // English
			if(minute == 0){
				msg = _speechHH[hour];
			}else if(minute <= 30){
				// English, 10:15: this gives _speechIts, _speechM[2] ("speech_m15"), _speechPast
				// and _speechH[10]. Unlike the other languages, the full hour uses _speechHH.
				msg = _speechIts + " " + _speechM[minute/5 - 1] + " " + _speechPast + " " + _speechH[hour];
			}else{
				msg = _speechIts + " " + _speechM[minute/5 - 1] + " " + _speechTo + " " + _speechH[hour + 1];
			}
		}else if("es".equals(_currentTimeType)){ // Spanish
			if(minute == 0){
				msg = _speechH[hour];
			}else if(minute <= 30){
				msg = _speechHH[hour] + " " + _speechPast + " " + _speechM[minute/5 - 1];
			}else{
				msg = _speechHH[hour + 1] + " " + _speechTo + " " + _speechM[minute/5 - 1];
			}
		}else if("fr".equals(_currentTimeType)){ // French
			if(minute == 0){
				msg = _speechH[hour];
			}else if(minute <= 30){
				msg = _speechHH[hour] + " " + _speechPast + " " + _speechM[minute/5 - 1];
			}else{
				msg = _speechHH[hour + 1] + " " + _speechTo + " " + _speechM[minute/5 - 1];
			}
		}else if("ru".equals(_currentTimeType)){ // Russian
			if(minute == 0){
				msg = _speechH[hour];
			}else{
				// Russian has no past/to form. It says the hour followed by the minutes.
				msg = _speechH[hour] + " " + _speechM[minute/5 - 1];
			}
		}
		return msg;
	}
	
	/**
	 * Must run after resources is set by loadResources, because every lookup reads that field.
	 */
	private void assignSpeechValuesFromResources(){	
		_monitoringStart = getFromSpeechResources(R.string.speech_start_monitoring);
		_monitoringResume = getFromSpeechResources(R.string.speech_resume_monitoring);
		_monitoringPause = getFromSpeechResources(R.string.speech_pause_monitoring);
		_monitoringStop = getFromSpeechResources(R.string.speech_stop_monitoring);
		_currentTimeType = getFromSpeechResources(R.string.speech_current_time_type);		
		_noGpsSignal = getFromSpeechResources(R.string.speech_no_gps_signal);		
		_speechIts = getFromSpeechResources(R.string.speech_its);		
		_speechTo = getFromSpeechResources(R.string.speech_to);		
		_speechPast = getFromSpeechResources(R.string.speech_past);		
		// Time		
		_speechTime = getFromSpeechResources(R.string.speech_time);
		_speech1Hour = getFromSpeechResources(R.string.speech_1_hour);
		_speechHours = getFromSpeechResources(R.string.speech_hours);
		_speech1Minute = getFromSpeechResources(R.string.speech_1_minute);
		_speechMinutes = getFromSpeechResources(R.string.speech_minutes);
		// Distance
		_speechDistance = getFromSpeechResources(R.string.speech_distance);
		_speechMT = getFromSpeechResources(R.string.speech_mt);
		_speechKM = getFromSpeechResources(R.string.speech_km);
		_speechYD = getFromSpeechResources(R.string.speech_yd);
		_speechMI = getFromSpeechResources(R.string.speech_mi);
		_speechNM = getFromSpeechResources(R.string.speech_nm);
		// Average Speed
		_speechAvgSpeed = getFromSpeechResources(R.string.speech_avg_speed);
		_speechMTmin = getFromSpeechResources(R.string.speech_mtmin);
		_speechYDmin = getFromSpeechResources(R.string.speech_ydmin);
		_speechEqualTo = getFromSpeechResources(R.string.speech_equal_to);
		_speechKMH = getFromSpeechResources(R.string.speech_kmh);
		_speechMPH = getFromSpeechResources(R.string.speech_mph);
		_speechKN = getFromSpeechResources(R.string.speech_kn);
		// Current Time
		_speechHH = new String[24 + 1];
		for(int i = 0; i < _speechHH.length; i++){
			// Loads "speech_hh0" through "speech_hh24".
			_speechHH[i] = getFromSpeechResources("speech_hh" + i);
		}
		_speechH = new String[24 + 1];
		for(int i = 0; i < _speechH.length; i++){
			_speechH[i] = getFromSpeechResources("speech_h" + i);
		}
		_speechM = new String[10 + 1];
		for(int i = 0; i < _speechM.length; i++){
			// i = 0..10 gives "speech_m5" through "speech_m55" in steps of 5.
			_speechM[i] = getFromSpeechResources("speech_m" + (5 + i*5));
		}
	
		
	}
	private String getFromSpeechResources(int keyResId){
		// A failed lookup yields "" instead of throwing, so missing phrases are spoken as nothing.
		String ret = "";
		try{
			ret = resources.getString(keyResId);
		}catch(Exception ex){
		}
		return ret;
	}

	private String getFromSpeechResources(String keyId){
		String ret = "";
		try{
			// getIdentifier returns 0 for an unknown name, and getString(0) then throws, which
			// leaves "".
			int id = resources.getIdentifier(keyId, "string", pkg);
			ret = resources.getString(id);
		}catch(Exception ex){
		}
		return ret;
	}	
	
	public Locale getSpeechLocale(){
		return mSpeechLocale;
	}
	
	public Resources getResources(){
		return resources;
	}
	
	public static boolean canSpeech(){
		return mCanSpeech;
	}
	
	public interface OnLanguageResult {
		public void onOk();
		public void onKo();
	}
    
    /**
     * On success it runs setLanguage, including its sleeps, on the callback's thread, and
     * setLanguage reports onOk or onKo. On failure only onKo is sent, and resources stay unloaded.
     */
    public TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
		@Override
		public void onInit(int status) {
			mCanSpeech = false;
			mInitialized = (status == TextToSpeech.SUCCESS);
			if(mInitialized){				
				setLanguage(mSpeechLanguage);
			}else{
				if(onLanguageResult != null){onLanguageResult.onKo();}	
			}
		}
    };
    
    /**
     * Registered only when setLanguage finds the language available.
     */
    public TextToSpeech.OnUtteranceCompletedListener onUtteranceCompletedListener = new TextToSpeech.OnUtteranceCompletedListener(){
		@Override
		public void onUtteranceCompleted(String utteranceId) {
			// no AUDIOFOCUS_GAIN follows the abandon, so a ducked volume is restored here
			if(mActualVolume != -1){
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mActualVolume, 0);
				mActualVolume = -1;
			}
			mAudioManager.abandonAudioFocus(audioFocusChangeListener);
		}
    };

    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
    	@Override
    	public void onAudioFocusChange(int focusChange) {
    		try{
    			switch (focusChange) {
    			case AudioManager.AUDIOFOCUS_GAIN:
    				// focus regained: restore the previous volume
    				if(mActualVolume != -1){
    					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mActualVolume, 0);
    				}
    				break;

    			case AudioManager.AUDIOFOCUS_LOSS:
    				// lost focus for an unbounded amount of time: release it
    				mAudioManager.abandonAudioFocus(audioFocusChangeListener);
    				// Clearing the saved level means a ducked volume is not restored after a
    				// permanent loss.
    				mActualVolume = -1;
    				break;

    			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
    				// lost focus for a short time: stop speaking
    				stop();
    				mActualVolume = -1;
    				break;

    			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
    				// lost focus for a short time, but it's ok to keep playing at an attenuated level
    				mActualVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    				// Halves the volume while ducking, e.g. 10 becomes 5; the saved level is
    				// restored on AUDIOFOCUS_GAIN or when the utterance completes.
    				int newVolume = mActualVolume / 2;
    				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    				break;
    			}
    		} catch (Exception ex) {
    			AppLog.error("Speech", "E05", "onAudioFocusChange(" + focusChange  + ") - " + ex.toString());
    		}
    	}
    };
}
