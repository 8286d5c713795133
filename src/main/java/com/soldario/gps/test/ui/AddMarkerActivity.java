/*
 * Screen where the user names, annotates and colors a marker point before it is saved. init builds
 * or loads the PointBean from the intent's "oper" extra, fills the views and draws the color
 * flags. onConfigurationChanged copies the typed text into the bean and runs init again on the
 * reinflated layout. OK starts DatabaseInsertUpdateAsyncTask, whose result goes to mHandler, which
 * sets the activity result and finishes. GpsService is bound in onStart, and onPause uses
 * mShutdownService and mShowNotification, which the buttons and back key clear, to decide whether
 * to show the service notification, stop the service and finish.
 */
package com.soldario.gps.test.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.db.beans.PointBean;
import com.soldario.gps.test.db.dao.DaoPoints;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.CoordinateConversion;
import com.soldario.gps.test.utilities.Util;
import com.soldario.gps.views.Flag;
import com.soldario.service.GpsService;

import java.util.Date;

/**
 * Activity dove inserire le descrizione del marker
 *
 */
public class AddMarkerActivity extends Activity {

	/**
	 * Static cache of the flag dimensions; 0 means not yet read from resources.
	 */
	private static float FLAG_ADD_SIZE = 0;
	private static float FLAG_ADD_BORDER = 0;
	
	/**
	 * Number used in the default title "# n". It is written back to the "marker_counter"
	 * preference when OK saves the point.
	 */
	private int markerCounter = 0;
	private PointBean bean;
	private ViewGroup flagImages1;
	private ViewGroup flagImages2;
	private ViewGroup lyAltitude;
	private ViewGroup lyLatLon;
	private ViewGroup lyUtm;
	private ViewGroup lyLatitude;
	private ViewGroup lyLongitude;
	private TextView umAltitude;
	private TextView tvAltitude;
	private TextView tvLatitude;
	private TextView tvLongitude;	
	private TextView tvUtm;
	private EditText etTitle;
	private EditText etNotes;
	private Button btnCancel;
	private Button btnOk;
	/**
	 * Both flags are true from onCreate. Leaving through Cancel, OK or back clears them, so the
	 * pause that follows neither stops the service nor shows its notification.
	 */
	private boolean mShutdownService;
	private boolean mShowNotification;	
	//dati del service
	private boolean serviceBounded = false;
	private GpsService gpsService;
	//preferenze
	private CoordinateConversion coordinateConversion;
	private SharedPreferences mSharedPrefs;
	private boolean isUtm;

	/**
	 * gpsService stays null until this connects, and onPause skips the notification while it is
	 * null.
	 */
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
	
    protected View.OnClickListener onButtonClickListener = new View.OnClickListener() {
	     public void onClick(View v) {
	    	 switch (v.getId()) {
		   		case R.id.buttonCancel:
		   			// With both flags false, the onPause that follows finish only unbinds the
		   			// service.
		   			mShutdownService=false;
		   			mShowNotification=false;		   			 
		   			Intent intent = getIntent();
		   			setResult(RESULT_CANCELED, intent);
		   			finish();
		   			break;
				case R.id.buttonOk:
					// The trimmed text is written back into the fields because the save task reads
					// title and notes from the fields, not from these strings.
					etTitle.setText(Util.nvl(etTitle.getText().toString()).trim());
					etNotes.setText(Util.nvl(etNotes.getText().toString()).trim());
					if (etTitle.getText().toString().equals("")) {
						Util.errorToast(AddMarkerActivity.this,R.string.error_title);
					} else {
						// The save runs in the background, and the activity finishes only when
						// mHandler receives its result. The counter below is stored as soon as the
						// task starts, whatever the outcome of the save.
						new DatabaseInsertUpdateAsyncTask().execute(bean);
						//concludo salvando il counter dei markers
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putInt("marker_counter", markerCounter);
						editor.commit();
						mShutdownService=false;
						mShowNotification=false;
					}
					break;
				default:
					break;
	    	}
	    	 
	    }		      
	};

	protected View.OnClickListener onFlagClickListener = new View.OnClickListener() {
	     public void onClick(View v) {
	    	 // The tag holds the color int set in loadFlags. Redrawing all the flags moves the
	    	 // highlighted background to the picked color.
	    	 bean.setMarkerColor((Integer) v.getTag());
	    	 loadFlags();
	     }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmarker);
		Util.setScreenOrientation(this);
		// Left true, so leaving by any path other than the buttons or back lets onPause stop the
		// service or notify.
		mShutdownService=true;
		mShowNotification=true;
		serviceBounded = false;
		coordinateConversion = new CoordinateConversion();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		this.isUtm = mSharedPrefs.getString("coordinates_units_preference", "DM").equals("UTM");
		init();
	}
	
    @Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, GpsService.class);
		// The flag takes bindService's return value. onServiceConnected sets it true again once
		// the binder arrives.
		serviceBounded = bindService(intent, gpsServiceConnection , BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {		
		boolean _showNotification = true; 
		// Cases: if mShowNotification is false, the method only unbinds. If keep-alive is off, the
		// service is stopped and the activity finishes. If keep-alive is on and the service is
		// connected, the notification is shown, the service is kept, and the activity finishes. If
		// keep-alive is on but gpsService is still null, mShutdownService stays true, so the
		// service is stopped and the activity is not finished.
		synchronized (this) {				
			boolean _finish = false;
			boolean keepAlive = Util.loadKeepServiceAliveFromPrefs(getApplicationContext());				
			_showNotification = mShowNotification && Util.loadKeepServiceAliveFromPrefs(getApplicationContext());
			if (mShowNotification && !keepAlive) {
				mShutdownService=true;
				_finish = true;
			}
			if (_showNotification && gpsService != null) { 
				if (GpsService.getMonitoring()!=GpsService.MONITORING_STOPPED) {
					gpsService.showNotification(getApplicationContext(),GpsService.NOTIFICATION_MONITORING);
				} else {
					gpsService.showNotification(getApplicationContext(),GpsService.NOTIFICATION_ACTIVE);
				}
				mShutdownService = false;
				_finish = true;
			}
			if (serviceBounded) {
				// Unbinding comes before stopService, because a service started with
				// BIND_AUTO_CREATE does not stop while this activity is still bound to it.
				unbindService(gpsServiceConnection);
				serviceBounded = false;
			}							
			if (mShutdownService && GpsService.isRunning()) {
				stopService();					
			}			
			if (_finish) {
				finish();
			}
		}
		super.onPause();					
	}
	
    private void init() {
    	// Same lazy static lookup as in the list adapter; only the first instance reads the
    	// resources.
    	if (FLAG_ADD_SIZE==0) {
    		FLAG_ADD_SIZE = getResources().getDimension(R.dimen.flag_add_size);				
		}
		if (FLAG_ADD_BORDER==0) {
			FLAG_ADD_BORDER = getResources().getDimension(R.dimen.flag_add_border);
		}
    	lyLatLon = (ViewGroup) findViewById(R.id.lyLatLon);
    	lyLatitude = (ViewGroup) findViewById(R.id.lyLatitude);
    	lyLongitude = (ViewGroup) findViewById(R.id.lyLongitude);
    	lyUtm = (ViewGroup) findViewById(R.id.lyUtm);
    	lyAltitude = (ViewGroup) findViewById(R.id.lyAltitude);
    	flagImages1 = (ViewGroup) findViewById(R.id.flagImages1);
    	flagImages2 = (ViewGroup) findViewById(R.id.flagImages2);    	
    	etTitle = (EditText) findViewById(R.id.marker_title);
    	etNotes = (EditText) findViewById(R.id.marker_notes);
    	tvLatitude = (TextView) findViewById(R.id.tvLatitude);
    	tvLongitude = (TextView) findViewById(R.id.tvLongitude);
    	tvUtm = (TextView) findViewById(R.id.tvUtm);        
    	tvAltitude = (TextView) findViewById(R.id.tvAltitude);
        umAltitude = (TextView) findViewById(R.id.um_altitude);
        btnOk = (Button) findViewById(R.id.buttonOk);      
		btnCancel = (Button) findViewById(R.id.buttonCancel);
		btnOk.setOnClickListener(onButtonClickListener);
		btnCancel.setOnClickListener(onButtonClickListener);
    	//leggo il counter dei markers
    	markerCounter = PreferenceManager.getDefaultSharedPreferences(this).getInt("marker_counter",-1);
    	//se non era stato mai salvato ricalcolo dalla count della tabella
    	if (markerCounter==-1) {
    		// Example: with no saved counter and 4 stored points, this gives 4, then 5 after the
    		// increment, so a new point is titled "# 5".
    		markerCounter = getCount();
    	}
    	//e aumento di 1 il suo valore
    	markerCounter++;
    	Intent intent = getIntent();
    	String oper = intent.getStringExtra("oper"); 
    	// The intent must carry oper. bean is set only for MOD with a positive id, NEW, or MAP,
    	// and the code below reads bean without a null check. A bean already set is the one being
    	// edited, kept through onConfigurationChanged.
    	if (bean != null) {
    	} else if (oper.equals("MOD")) {
    		Long id = intent.getLongExtra("id",-1);
    		if (id>0) {
	    		DaoPoints dao = new DaoPoints(this);
	    		bean = dao.getById(id);
	    		dao.close();
    		}
    	} else if (oper.equals("NEW")) {
    		Double latitude = intent.getDoubleExtra("latitude",Prefs.DEFAULT_LAT_LON);
    		Double longitude = intent.getDoubleExtra("longitude",Prefs.DEFAULT_LAT_LON);
    		Double altitude = intent.getDoubleExtra("altitude",Prefs.DEFAULT_ALTITUDE);
    		bean = new PointBean();
    		// Degrees are scaled by 1E6 and truncated to int, for example 45.1234567 becomes
    		// 45123456.
    		bean.setLatitudeE6((int) (latitude*1E6));
    		bean.setLongitudeE6((int) (longitude*1E6));
    		// Altitude is kept in tenths, for example 123.45 becomes 1234 after truncation. The
    		// default value is stored without being multiplied by 10.
    		bean.setAltitudeE1((int) ((altitude==Prefs.DEFAULT_ALTITUDE)?altitude:altitude*10));
    		bean.setTitle("# "+markerCounter);
    		bean.setNotes("");
    		bean.setMarkerColor(Prefs.oldColors[0]);    		 
    	} else if (oper.equals("MAP")) {
    		// MAP sends coordinates that are already E6 integers, under the same extra names that
    		// NEW uses for doubles.
    		int latitudeE6 = intent.getIntExtra("latitude",Prefs.DEFAULT_LAT_LON_E6);
    		int longitudeE6 = intent.getIntExtra("longitude",Prefs.DEFAULT_LAT_LON_E6);
    		int altitudeE1 = intent.getIntExtra("altitude",Prefs.DEFAULT_ALTITUDE_E1);
    		bean = new PointBean();
    		bean.setLatitudeE6(latitudeE6);
    		bean.setLongitudeE6(longitudeE6);
    		bean.setAltitudeE1(altitudeE1);
    		bean.setTitle("# "+markerCounter);
    		bean.setNotes("");
    		bean.setMarkerColor(Prefs.oldColors[0]);
    	}
        // Each view is checked for null before use, so a layout without one of these views is
        // skipped instead of failing.
        if (isUtm) {
        	if (lyLatLon!=null) {
        		lyLatLon.setVisibility(View.GONE);
        	}
    		if (lyLatitude!=null) {
    			lyLatitude.setVisibility(View.GONE);
    		}
    		if (lyLongitude!=null) {
    			lyLongitude.setVisibility(View.GONE);		
    		}
    		if (lyUtm!=null) {
    			lyUtm.setVisibility(View.VISIBLE);
    		}        
	        if (tvUtm!=null) {
	        	tvUtm.setText(coordinateConversion.latLon2UTM(bean.getLatitudeE6(), bean.getLongitudeE6()));
	        }        	        
        } else {
        	if (lyLatLon!=null) {
        		lyLatLon.setVisibility(View.VISIBLE);
        	}
    		if (lyLatitude!=null) {
    			lyLatitude.setVisibility(View.VISIBLE);
    		}
    		if (lyLongitude!=null) {
    			lyLongitude.setVisibility(View.VISIBLE);		
    		}
    		if (lyUtm!=null) {
    			lyUtm.setVisibility(View.GONE);
    		}        
	        if (tvLatitude!=null) {
	        	tvLatitude.setText(Util.formatLatitude(this,bean.getLatitudeE6()));
	        }
	        if (tvLongitude!=null) {
	        	tvLongitude.setText(Util.formatLongitude(this,bean.getLongitudeE6()));
	        }
        }
        // The altitude row is hidden when the bean has no altitude or holds the default E1 value.
        if (bean.getAltitudeE1()==null || bean.getAltitudeE1()==Prefs.DEFAULT_ALTITUDE_E1) {        	
        	lyAltitude.setVisibility(View.GONE);
        } else {
        	lyAltitude.setVisibility(View.VISIBLE);
        	tvAltitude.setText(Util.formatAltitude(this,bean.getAltitudeE1()));
        	umAltitude.setText(Util.getAltitudeUM(this));
        }
        if (etTitle!=null) {
        	etTitle.setText(bean.getTitle());
        }
        if (etNotes!=null) {
        	etNotes.setText(bean.getNotes());
        }
        // Must run after bean is set, because loadFlags compares each color with the bean's marker
        // color.
        loadFlags();
    }
    
    /**
	 * Metodo per contare i punti presenti nel database.
	 */
	private int getCount() {
		DaoPoints dao = new DaoPoints(this);
		int count = dao.count();
		dao.close();
		return count;
	}
    
    /**
     * Rebuilds both flag rows from scratch, one flag per entry of Prefs.oldColors. Indices 0 to 4
     * go into flagImages1, and later ones go into flagImages2 at idx%5; for example, idx 7 lands
     * at position 2 of the second row.
     */
    private void loadFlags() {
    	flagImages1.removeAllViews();
    	flagImages2.removeAllViews();
    	//Genero un Image View come bandierina per ogni valore di colore
    	for (int idx=0; idx<Prefs.oldColors.length; idx++) {
    		Flag flag = new Flag(this,FLAG_ADD_SIZE,FLAG_ADD_BORDER,Prefs.oldColors[idx],Flag.ALPHA_SOLID,Flag.CENTER);
    		ImageView image = flag.getImageView();
    		image.setTag(Prefs.oldColors[idx]);
    		image.setOnClickListener(onFlagClickListener);
    		int w = image.getDrawable().getIntrinsicWidth();
    		int h = image.getDrawable().getIntrinsicHeight();
    		LinearLayout view = new LinearLayout(this);
    		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    		view.setLayoutParams(lp);
    		LayoutParams lp2 = new LayoutParams(w,h,1f);
    		view.addView(image,0,lp2);
    		view.setGravity(Gravity.CENTER);
    		// The rounded opaque background marks the bean's current color, and every other flag
    		// gets the transparent variant.
    		if (bean.getMarkerColor() == Prefs.oldColors[idx]) {
	    		view.setBackgroundResource(R.drawable.round_corner);
    		} else {
	    		view.setBackgroundResource(R.drawable.round_corner_transparent);
    		}
    		if (idx < 5) {
	    		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
	    		flagImages1.addView(view,idx%5,lp3);
    		} else {
    			LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
	    		flagImages2.addView(view,idx%5,lp3);
    		}
    	}
    }
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Util.setLanguage(getApplicationContext());
		// The new views start from bean, so it takes the typed title and notes first.
		bean.setTitle(etTitle.getText().toString());
		bean.setNotes(etNotes.getText().toString());
		// The new layout replaces every view, so init finds them again. Because bean is no longer
		// null, init keeps it instead of rebuilding it from the intent.
		setContentView(R.layout.addmarker);
		init();
	}
		
	@Override
	public void onBackPressed() {
		// Clearing both flags before the default back handling means the resulting pause leaves
		// the service running.
		mShutdownService=false;
		mShowNotification=false;			
		super.onBackPressed();
	}
	
	public void stopService() {
		try {
			// A SecurityException from stopping the service is ignored.
			stopService(new Intent(this, GpsService.class));
	    } catch (java.lang.SecurityException se) {
	    	//nothing to do
	    }
	}
	
	/**
	 * Task per l'inserimento o l'aggiornamento del punto nel database.
	 * 
	 *
	 */
	private class DatabaseInsertUpdateAsyncTask extends AsyncTask<PointBean, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(PointBean... params) {
			// A point without an id is new: it gets the current time in seconds (milliseconds
			// divided by 1000) and status "N". An existing point becomes "M" unless it is still
			// "N".
			PointBean bean = params[0];
			bean.setTitle(etTitle.getText().toString());
			bean.setNotes(etNotes.getText().toString());
			if (bean.getId()==null) {
				bean.setTime(new Date().getTime()/1000);
				bean.setStatus("N");
			} else if (!bean.getStatus().equals("N")) {
				bean.setStatus("M");
			}
			DaoPoints daoPoints = new DaoPoints(getApplicationContext());
			boolean r;
			if (bean.getId()==null) {
				r = daoPoints.insert(bean);
			} else {
				int ok = daoPoints.update(bean);
				// Success is exactly one updated row; any other count reports failure.
				if (ok==1) {
					r = true;
				} else {
					r = false;
				}
			}
			daoPoints.close();		    		
			return r;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The result is passed to mHandler, which ends the activity.
			Message msg = new Message();
			msg.obj = result;
			mHandler.sendMessage(msg);
		}		
		
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean result = ((Boolean)msg.obj).booleanValue();				
			Intent intent = getIntent();
			// Failure returns RESULT_FIRST_USER, so the caller can tell a failed save from
			// RESULT_CANCELED, which Cancel returns.
			setResult(result?RESULT_OK:RESULT_FIRST_USER, intent);
			finish();
		}
	};

}
