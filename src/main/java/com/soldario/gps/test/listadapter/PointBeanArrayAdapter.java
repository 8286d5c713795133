/*
 * Binds a list of PointBean points to list rows, one row per point, each showing a colored flag, a
 * title, notes and either latitude and longitude or UTM text. The constructor reads the flag
 * dimensions into static fields and reads the coordinate unit preference once, so a later change
 * to that preference reaches the rows only when a new adapter is built. getView reuses rows
 * through a ViewHolder kept as the row's tag. A long press on a row reads the position kept on the
 * title view's tag and passes it to showMenuOperazioni, which opens MarkerActivity's operations
 * dialog.
 */
package com.soldario.gps.test.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldario.gps.test.db.beans.PointBean;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.ui.MarkerActivity;
import com.soldario.gps.test.utilities.CoordinateConversion;
import com.soldario.gps.test.utilities.Util;
import com.soldario.gps.views.Flag;

import java.util.ArrayList;

public class PointBeanArrayAdapter extends ArrayAdapter<PointBean> {
		
	/**
	 * Static, so only the first adapter looks these dimensions up. The value 0 means the dimension
	 * has not been read yet.
	 */
	private static float FLAG_LIST_SIZE = 0;
	private static float FLAG_LIST_BORDER = 0;
		
	private LayoutInflater inflater;
	private final Context context;
	private final Activity parentActivity;
	private final ArrayList<PointBean> list;
	private boolean isUtm = false;
	private CoordinateConversion coordinateConversion;
	private SharedPreferences mSharedPrefs;
	
	private static class ViewHolder {
		ImageView flag;
		TextView title;
		TextView notes;
		TextView latitude;
		TextView longitude;
		TextView utm;
		ViewGroup rowLatLon;
		ViewGroup rowUtm;				
	}	
	    
	public PointBeanArrayAdapter(Activity parentActivity, ArrayList<PointBean> list) {
		super(parentActivity, R.layout.rowpointbeanlayout, list);
		this.parentActivity = parentActivity;
		this.context = parentActivity.getApplicationContext();					
		this.list = list;
		init();
	}
	
	private void init() {
		// If the resource itself were 0, it would be read again on every construction, with the
		// same result.
		if (FLAG_LIST_SIZE==0) {
			FLAG_LIST_SIZE = context.getResources().getDimension(R.dimen.flag_list_size);
		}
		if (FLAG_LIST_BORDER==0) {
			FLAG_LIST_BORDER = context.getResources().getDimension(R.dimen.flag_list_border);
		}
		coordinateConversion = new CoordinateConversion();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Any stored value other than "UTM", including the "DM" default used when nothing is
		// stored, selects the latitude/longitude rows.
		this.isUtm = mSharedPrefs.getString("coordinates_units_preference", "DM").equals("UTM");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		PointBean bean = list.get(position);
        // A null convertView means there is no recycled row to reuse, so a row is inflated and its
        // child views are looked up once.
        if (convertView==null) {                    	
        	inflater = parentActivity.getLayoutInflater();
        	convertView = inflater.inflate(R.layout.rowpointbeanlayout,null);
        	
        	holder 		 = new ViewHolder();
			holder.flag  = (ImageView) convertView.findViewById(R.id.flag);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.notes = (TextView) convertView.findViewById(R.id.notes);
			holder.latitude = (TextView) convertView.findViewById(R.id.latitude);
			holder.longitude = (TextView) convertView.findViewById(R.id.longitude);
			holder.utm = (TextView) convertView.findViewById(R.id.utm);			
			holder.rowLatLon = (ViewGroup) convertView.findViewById(R.id.rowLatLon);
			holder.rowUtm = (ViewGroup) convertView.findViewById(R.id.rowUtm);			
			// The holder is kept on the row, so a recycled row skips the findViewById lookups and
			// only rebinds its data.
			convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }		
		// A new Flag is built on every bind, including for recycled rows, because each point
		// carries its own marker color.
		Flag flag = new Flag(context,FLAG_LIST_SIZE,FLAG_LIST_BORDER,bean.getMarkerColor(),Flag.ALPHA_SOLID,Flag.CENTER);
		holder.flag.setImageDrawable(flag.getDrawable());				
		holder.title.setText(bean.getTitle());
		holder.notes.setText(bean.getNotes());		
		// Notes that are empty after Util.nvl hide the notes view, so a point without notes gives
		// a shorter row.
		holder.notes.setVisibility(Util.nvl(bean.getNotes()).equals("")?View.GONE:View.VISIBLE);
		if (isUtm) {
			holder.rowLatLon.setVisibility(View.GONE);
			holder.rowUtm.setVisibility(View.VISIBLE);
			holder.utm.setText(coordinateConversion.latLon2UTM(bean.getLatitudeE6(), bean.getLongitudeE6()));			
		} else {
			holder.rowLatLon.setVisibility(View.VISIBLE);
			holder.rowUtm.setVisibility(View.GONE);
			holder.latitude.setText(Util.formatLatitude(context,bean.getLatitudeE6()));
			holder.longitude.setText(Util.formatLongitude(context,bean.getLongitudeE6()));
			holder.utm.setText(coordinateConversion.latLon2UTM(bean.getLatitudeE6(), bean.getLongitudeE6()));			
		}
		// The position is set again on every bind, so a recycled row reports the point it shows
		// now. It is kept on the title view because the row's own tag already holds the
		// ViewHolder.
		holder.title.setTag(position);
	    convertView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();	        	
	        	showMenuOperazioni((Integer)holder.title.getTag());
				// Returning false leaves the long click unconsumed, so other long-click handling
				// can still run after the dialog is requested.
				return false;
			}				     
	    });		
		return convertView;
	}

	/**
	 * The index is stored in MarkerActivity before the operations dialog opens, so the dialog can read which
	 * point was chosen.
	 */
	public void showMenuOperazioni(int position) {
		MarkerActivity.setSelectedBeanIndex(position);
		parentActivity.showDialog(MarkerActivity.DIALOG_OPERATIONS);		
	}		

}
