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
	 * Returns the overlay for the current map family: MAP_FAMILY_GOOGLE gives the Google one,
	 * MAP_FAMILY_OSM the osmdroid one, and any other value gives null.
	 */
	public Object getOverlay(){
		Object overlay = null;
		switch (mapFamily) {
		case XMapView.MAP_FAMILY_GOOGLE:
			overlay = gOverlay;
			break;
		case XMapView.MAP_FAMILY_OSM:
			overlay = oOverlay;
			break;
		}
		return overlay;
	}
	
	public int getMapFamily() {
		return mapFamily;
	}
	public void setMapFamily(int mapFamily) {
		this.mapFamily = mapFamily;
	}

}
