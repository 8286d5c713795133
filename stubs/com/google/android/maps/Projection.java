/*
 * Stand-in for Google Maps v1's Projection (com.google.android.maps, served by no registry):
 * converts between positions and screen pixels of a MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);

	float metersToEquatorPixels(float meters);
}
