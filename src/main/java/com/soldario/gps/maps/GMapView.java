package com.soldario.gps.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * Google map view that reports the map centre while it is dragged and when it stops. It can be
 * turned around its centre; touches are turned back, so drags and taps follow the turned map.
 */
public class GMapView extends MapView {
	private OnScrollingListener onScrollingListener;
	private boolean dragged;
	private float mapOrientation;

	public GMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	public void setOnScrollingListener(OnScrollingListener onScrollingListener) {
		this.onScrollingListener = onScrollingListener;
	}

	/**
	 * Degrees clockwise, as osmdroid's MapView.setMapOrientation.
	 */
	public void setMapOrientation(float mapOrientation) {
		this.mapOrientation = mapOrientation;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(mapOrientation, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		GeoPoint before = getMapCenter();
		MotionEvent turned = MotionEvent.obtain(event);
		Matrix matrix = new Matrix();
		matrix.setRotate(-mapOrientation, getWidth() / 2f, getHeight() / 2f);
		turned.transform(matrix);
		boolean result = super.onTouchEvent(turned);
		turned.recycle();

		GeoPoint center = getMapCenter();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!center.equals(before)) {
				dragged = true;
				if (onScrollingListener != null) {
					onScrollingListener.onScrolling(center.getLatitudeE6(), center.getLongitudeE6());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap moves nothing and reports nothing.
			if (dragged && onScrollingListener != null) {
				onScrollingListener.onStopScrolling(center.getLatitudeE6(), center.getLongitudeE6());
			}
			dragged = false;
			break;
		}
		return result;
	}

	public static interface OnScrollingListener {
		void onStopScrolling(int latitudeE6, int mapCenterLongitudeE6);
		void onScrolling(int latitudeE6, int mapCenterLongitudeE6);
	}
}
