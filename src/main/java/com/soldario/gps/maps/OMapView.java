package com.soldario.gps.maps;

import android.content.Context;

import org.osmdroid.views.MapView;

/**
 * osmdroid map view that reports the map centre while it is dragged and when it stops.
 */
public class OMapView extends MapView {
	private OnScrollingListener onScrollingListener;

	public OMapView(Context context, int tileSize) {
		super(context, tileSize);
	}

	public void setOnScrollingListener(OnScrollingListener onScrollingListener) {
		this.onScrollingListener = onScrollingListener;
	}

	public static interface OnScrollingListener {
		void onStopScrolling(int latitudeE6, int mapCenterLongitudeE6);
		void onScrolling(int latitudeE6, int mapCenterLongitudeE6);
	}
}
