/*
 * An osmdroid map view that reports its centre while it is dragged and once when it settles. Every
 * dispatched touch is passed on first; the centre is then compared before and after, and a move
 * that shifts it counts as scrolling. On lift, the stop is reported at once if the scroller has
 * finished. Otherwise flinging is set and computeScroll reports the stop once the scroller
 * finishes. dragged covers one gesture, and flinging carries a pending stop across frames.
 */
package com.soldario.gps.maps;

import android.content.Context;
import android.view.MotionEvent;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;

/**
 * osmdroid map view that reports the map centre while it is dragged and when it stops, which
 * after a fling is when the fling ends.
 */
public class OMapView extends MapView {
	private OnScrollingListener onScrollingListener;
	private boolean dragged, flinging;

	public OMapView(Context context, int tileSize) {
		super(context, tileSize);
	}

	public void setOnScrollingListener(OnScrollingListener onScrollingListener) {
		this.onScrollingListener = onScrollingListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The centre is read before the event is handled, so the shift it causes shows up as a
		// difference.
		IGeoPoint before = getMapCenter();
		boolean result = super.dispatchTouchEvent(event);
		IGeoPoint center = getMapCenter();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The centre is compared in E6 integers, so only a shift of at least one millionth of
			// a degree counts as a move.
			if (center.getLatitudeE6() != before.getLatitudeE6() || center.getLongitudeE6() != before.getLongitudeE6()) {
				dragged = true;
				if (onScrollingListener != null) {
					onScrollingListener.onScrolling(center.getLatitudeE6(), center.getLongitudeE6());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap moves nothing and reports nothing.
			if (dragged && getScroller().isFinished()) {
				// A finished scroller at lift means no fling follows, so the final centre is known
				// now.
				stopScrolling();
			} else if (dragged) {
				// The scroller is still running after a drag, so the stop report waits for
				// computeScroll.
				flinging = true;
			}
			dragged = false;
			break;
		}
		return result;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// computeScroll runs during animation frames, so the stop is reported on the first frame
		// after the fling ends, and only once because flinging is cleared.
		if (flinging && getScroller().isFinished()) {
			flinging = false;
			stopScrolling();
		}
	}

	private void stopScrolling() {
		if (onScrollingListener != null) {
			IGeoPoint center = getMapCenter();
			onScrollingListener.onStopScrolling(center.getLatitudeE6(), center.getLongitudeE6());
		}
	}

	public static interface OnScrollingListener {
		void onStopScrolling(int latitudeE6, int mapCenterLongitudeE6);
		void onScrolling(int latitudeE6, int mapCenterLongitudeE6);
	}
}
