/*
 * Holds a measured path as DistanceBean points in E6 degrees and draws it on an osmdroid map.
 * Drawing and distance arithmetic are delegated to DistancePainter. On each non-shadow draw, every
 * bean and the optional crosshair are projected to pixels with osmdroid's projection. New points
 * get their leg and cumulative distance from the current last point. Changes to the list fire the
 * listener, while degree and crosshair only affect the next draw.
 */
package com.soldario.gps.maps;

import android.content.Context;

import android.graphics.Canvas;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import com.soldario.gps.test.db.beans.DistanceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Path of distance points on an osmdroid map, with the segment from the last point to the crosshair.
 */
public class ODistanceOverlay extends Overlay {
	/**
	 * The same list object is shared with whoever calls setDistanceList or getDistanceList; edits
	 * made through it are drawn but not reported.
	 */
	private List<DistanceBean> elencoDistance = new ArrayList<DistanceBean>();
	private OnPathDistanceChangeListener onPathDistanceChangeListener;
	private DistancePainter distancePainter;
	private GeoPoint crosshair;
	private float degree;

	public ODistanceOverlay(Context context) {
		// osmdroid's Overlay constructor takes the Context.
		super(context);
		distancePainter = new DistancePainter(context);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			MapView.Projection projection = mapView.getProjection();
			// The array follows list order, so index i pairs pixel and bean for the labels.
			Point[] points = new Point[elencoDistance.size()];
			for (int i = 0; i < points.length; i++) {
				DistanceBean distance = elencoDistance.get(i);
				// Reprojected on every draw, so the path follows map moves and zoom.
				points[i] = projection.toPixels(new GeoPoint(distance.getLatitudeE6(), distance.getLongitudeE6()), null);
			}
			distancePainter.draw(canvas, elencoDistance, points, crosshair == null ? null : projection.toPixels(crosshair, null), degree);
		}
	}

	public void setOnPathDistanceChangeListener(OnPathDistanceChangeListener onPathDistanceChangeListener) {
		this.onPathDistanceChangeListener = onPathDistanceChangeListener;
	}

	public void setDistanceList(List<DistanceBean> elencoDistance) {
		this.elencoDistance = elencoDistance;
		distanceChanged();
	}

	public List<DistanceBean> getDistanceList() {
		return elencoDistance;
	}

	public void addDistanceLocation(int latitudeE6, int longitudeE6) {
		// The new bean's distances are computed against the tail before it is appended; the first
		// point gets 0 for both.
		elencoDistance.add(DistancePainter.newDistance(elencoDistance, latitudeE6, longitudeE6));
		distanceChanged();
	}

	/**
	 * Only the tail is dropped, so the earlier beans keep valid totals. An empty list is left
	 * alone and nothing is reported.
	 */
	public void removeLastDistanceElement() {
		if (!elencoDistance.isEmpty()) {
			elencoDistance.remove(elencoDistance.size() - 1);
			distanceChanged();
		}
	}

	public DistanceBean getLastDistance() {
		return elencoDistance.isEmpty() ? null : elencoDistance.get(elencoDistance.size() - 1);
	}

	/**
	 * The last point's running distance; with legs of 40 m and 60 m this returns 100.
	 */
	public float getTotalDistance() {
		return elencoDistance.isEmpty() ? 0f : getLastDistance().getDistanceFromStart();
	}

	public void setDegree(float degree) {
		this.degree = degree;
	}

	/**
	 * No redraw is requested here; the dashed segment moves on the next draw.
	 */
	public void setCrosshairPosition(int latitudeE6, int longitudeE6) {
		crosshair = new GeoPoint(latitudeE6, longitudeE6);
	}

	public void resetCrosshairPosition() {
		crosshair = null;
	}

	private void distanceChanged() {
		if (onPathDistanceChangeListener != null) {
			onPathDistanceChangeListener.onDistanceChange();
		}
	}

	public static interface OnPathDistanceChangeListener {
		void onDistanceChange();
	}
}
