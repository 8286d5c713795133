/*
 * Stand-in for AdMob's AdView (old Google AdMob Ads SDK, served by no registry). Ads are not
 * rebuilt here: the view takes no room and loadAd loads nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
