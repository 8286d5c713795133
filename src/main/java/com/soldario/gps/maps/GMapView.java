package com.soldario.gps.maps;

import android.content.Context;

import com.google.android.maps.MapView;

/**
 * Google map view that reports the map centre while it is dragged and when it stops.
 */
public class GMapView extends MapView {
	private OnScrollingListener onScrollingListener;

	public GMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	public void setOnScrollingListener(OnScrollingListener onScrollingListener) {
		this.onScrollingListener = onScrollingListener;
	}

	public static interface OnScrollingListener {
		void onStopScrolling(int latitudeE6, int mapCenterLongitudeE6);
		void onScrolling(int latitudeE6, int mapCenterLongitudeE6);
	}
}
