package com.soldario.gps.maps;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

/**
 * Accuracy circle at the current fix on a Google map, coloured by GPS level.
 */
public class GAccuracyOverlay extends Overlay {

	public GAccuracyOverlay(Context context) {
	}

	public void setPoint(GeoPoint point, float accuracy, int gpsLevel) {
	}
}
