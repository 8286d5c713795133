package com.soldario.mapwrapper;

import android.content.Context;

import com.google.android.maps.Overlay;

public class XOverlay {
	
	private org.osmdroid.views.overlay.Overlay oOverlay;
	private Overlay gOverlay;
	private int mapFamily;
	
	@SuppressWarnings("unused")
	private Context context;
	
	public XOverlay(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns the overlay for the current map family: 0 gives the Google one, 1 the osmdroid one,
	 * and any other value gives null.
	 */
	public Object getMapView(){
		Object mapView = null;
		switch (mapFamily) {
		case 0: // Google Maps
			mapView = gOverlay;
			break;
		case 1: // osmdroid
			mapView = oOverlay;
			break;
		}
		return mapView;
	}
	
	public int getMapFamily() {
		return mapFamily;
	}
	public void setMapFamily(int mapFamily) {
		this.mapFamily = mapFamily;
	}

}
