/*
 * Stand-in for Google Maps v1's MapActivity (com.google.android.maps, served by no registry): the
 * activity that may hold a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
