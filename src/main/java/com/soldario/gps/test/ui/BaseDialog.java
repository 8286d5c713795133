/*
 * Base for dialog-style activities that bind to GpsService while shown and, when paused, decide
 * whether to show the service's notification, stop the service and finish. Both flags start true
 * in onCreate. doFinish, the OK listener wired by showText and the back key each clear them, so
 * those exits neither stop the service nor notify. Any other pause is handled by onPause according
 * to the keep-alive preference. The service is bound in onResume and unbound in onPause, so each
 * resume pairs with one unbind.
 */
package com.soldario.gps.test.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.soldario.gps.test.pro.R;

import com.soldario.gps.test.utilities.Util;
import com.soldario.service.GpsService;

/**
 * Gestisce l'interruzione della dialog per chiudere il service se non richiesto altriimenti.
 *  
 *
 */
public class BaseDialog extends Activity {
	
	protected boolean mShutdownService;
	protected boolean mShowNotification;
	//dati del service
	protected boolean serviceBounded = false;
	protected GpsService gpsService;
	//Preferences
	protected SharedPreferences mSharedPrefs;

	//service connection 
	private ServiceConnection gpsServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			serviceBounded = true;
			GpsService.GpsServiceBinder binder = (GpsService.GpsServiceBinder) service;
			gpsService = binder.getInstance();
		}

		public void onServiceDisconnected(ComponentName name) {
			serviceBounded = false;
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShutdownService=true;
		mShowNotification=true;
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Util.setScreenOrientation(this);
		Util.setLanguage(getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// associo il service
		Intent intent = new Intent(this, GpsService.class);
		// Binding in onResume matches the unbind in onPause, so a dialog resumed several times
		// never holds two bindings.
		serviceBounded = bindService(intent, gpsServiceConnection , BIND_AUTO_CREATE);		
	}
	
	/**
	 * Metodo per chiudere la dialog senza andare in shut down.
	 */
	protected void doFinish() {
		mShutdownService = false;
		mShowNotification = false;
		finish();
	}
	
	View.OnClickListener onOkClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// RESULT_OK is set before both flags are cleared, so the caller gets the result and
			// the service is left running.
			setResult(RESULT_OK);
			mShutdownService=false;
			mShowNotification=false;
			finish();					
		}
	};
	
	@Override
	protected void onPause() {		
		boolean _showNotification = true; 
		synchronized (this) {				
			boolean _finish = false;
			boolean keepAlive = Util.loadKeepServiceAliveFromPrefs(getApplicationContext());				
			// The flags are read through their accessors, so a subclass that overrides them
			// changes this decision. If keep-alive is on but gpsService has not connected yet,
			// mShutdownService keeps its current value and the dialog does not finish.
			_showNotification = isShowNotification() && Util.loadKeepServiceAliveFromPrefs(getApplicationContext());
			if (isShowNotification() && !keepAlive) {
				setShutdownService(true);
				_finish = true;
			}
			if (_showNotification && gpsService != null) { 
				if (GpsService.getMonitoring()!=GpsService.MONITORING_STOPPED) {
					gpsService.showNotification(getApplicationContext(),GpsService.NOTIFICATION_MONITORING);
				} else {
					gpsService.showNotification(getApplicationContext(),GpsService.NOTIFICATION_ACTIVE);
				}
				setShutdownService(false);
				_finish = true;
			}
			if (serviceBounded) {
				// Unbinding before stopService prevents this dialog's own binding from keeping the
				// service alive.
				unbindService(gpsServiceConnection);
				serviceBounded = false;
			}							
			if (isShutdownService() && GpsService.isRunning()) {
				stopService();					
			}			
			if (_finish) {
				finish();
			}
		}
		super.onPause();					
	}
	
	/**
	 * Shows the dialog's text above an OK button wired to onOkClickListener.
	 */
	protected void showText(CharSequence text) {
		// Replaces whatever content the dialog had with the text layout. Pressing OK then finishes
		// through onOkClickListener.
		setContentView(R.layout.textdialog);
		((TextView) findViewById(R.id.tvText)).setText(text);
		findViewById(R.id.btnOk).setOnClickListener(onOkClickListener);
	}

	@Override
	public void onBackPressed() {
		// Clearing both flags before the default back handling means the pause that follows leaves
		// the service untouched.
		setShutdownService(false);
		setShowNotification(false);		
		super.onBackPressed();
	}
	
	public void stopService() {
		try {
			stopService(new Intent(this, GpsService.class));
	    } catch (java.lang.SecurityException se) {
	    	//nothing to do
	    }
	}
	
	public void setShutdownService(boolean mShutdownService) {
		this.mShutdownService = mShutdownService;
	}
	
	public void setShowNotification(boolean mShowNotification) {
		this.mShowNotification = mShowNotification;
	}
	
	public boolean isShutdownService() {
		return mShutdownService;
	}
	
	public boolean isShowNotification() {
		return mShowNotification;
	}
}
