/*
 * Ticks once per wall-clock second on the thread whose Looper backs the Handler made in start, and
 * passes the time, cut down to whole seconds, to an OnChangeListener. The runnable reschedules
 * itself each run until stop removes it.
 */
package com.soldario.service;

import android.os.Handler;

import com.soldario.utilities.AppLog;

import java.util.Date;

public class CurrentTimeManager{

	private static final int TIME_UPDATE_INTERVAL = 1000;
	
	protected OnChangeListener onChangeListener;	
	
	private Runnable updateTask = new Runnable() {		
		@Override
		public void run() {
			try{
				long newTimeMillis = new Date().getTime();
				// Truncates to whole seconds and keeps the remainder, e.g. 12345678 ms gives
				// 12345000 and 678, so the next run is posted 322 ms later.
				long newTime = (newTimeMillis/1000)*1000;
				int newMillisOfSecond = (int)(newTimeMillis % 1000);
				// schedule the next run at the start of the next second
				int updateInterval = TIME_UPDATE_INTERVAL - newMillisOfSecond;
				// Posting before the listener is notified keeps the ticks going even if send
				// throws, since the catch below only logs.
				updateHandler.postDelayed(updateTask, updateInterval); 
				// Stops a second notification when a run fires twice within the same second.
				if(time != newTime){
					time = newTime;
					send();
				}
			} catch (Exception e) {
				AppLog.error("GpsService", "E22", "currentTimeUpdateTask: " + e.toString());
			}
		}
	};

	private Handler updateHandler = null;	
	private long time = 0;
	
	public CurrentTimeManager() {
		super();
	}
	public CurrentTimeManager(OnChangeListener onChangeListener) {
		this();
		setOnChangeListener(onChangeListener);
	}
	
	public void start(){
		// new Handler() binds to the calling thread's Looper, so start must be called from a
		// thread that has one.
		updateHandler = new Handler();
		updateHandler.postDelayed(updateTask, 0); 
	}

	public void stop(){
		updateHandler.removeCallbacks(updateTask);
		updateHandler = null;
	}

	
	private void send(){
		if(onChangeListener != null){
			onChangeListener.onTimeChange(time);
		}
	}
	
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}


    public interface OnChangeListener {
        public void onTimeChange(long newTime);
    }

}
