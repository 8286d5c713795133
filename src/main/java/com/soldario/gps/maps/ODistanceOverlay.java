package com.soldario.gps.maps;

import android.content.Context;

import android.graphics.Canvas;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import com.soldario.gps.test.db.beans.DistanceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Path of distance points on an osmdroid map, with the segment from the last point to the crosshair.
 */
public class ODistanceOverlay extends Overlay {
	private List<DistanceBean> elencoDistance = new ArrayList<DistanceBean>();
	private OnPathDistanceChangeListener onPathDistanceChangeListener;

	public ODistanceOverlay(Context context) {
		super(context);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public void setOnPathDistanceChangeListener(OnPathDistanceChangeListener onPathDistanceChangeListener) {
		this.onPathDistanceChangeListener = onPathDistanceChangeListener;
	}

	public void setDistanceList(List<DistanceBean> elencoDistance) {
		this.elencoDistance = elencoDistance;
	}

	public List<DistanceBean> getDistanceList() {
		return elencoDistance;
	}

	public void addDistanceLocation(int latitudeE6, int longitudeE6) {
	}

	public void removeLastDistanceElement() {
	}

	public DistanceBean getLastDistance() {
		return null;
	}

	public float getTotalDistance() {
		return 0f;
	}

	public void setDegree(float degree) {
	}

	public void setCrosshairPosition(int latitudeE6, int longitudeE6) {
	}

	public void resetCrosshairPosition() {
	}

	public static interface OnPathDistanceChangeListener {
		void onDistanceChange();
	}
}
