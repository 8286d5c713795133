/*
 * Stand-in for Google Maps v1's MapView (com.google.android.maps, served by no registry). The map
 * renderer is not rebuilt: this view keeps the centre, the zoom (0 to 21) and the satellite flag,
 * paints a plain background (another colour for satellite), draws its overlays through a Web
 * Mercator projection of 256-pixel tiles, moves its centre when dragged and hands taps to its
 * overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pixel positions come from world coordinates at the current zoom, shifted so the centre sits
 * mid-view; a drag past the touch slop moves the centre, otherwise lifting the finger is a tap
 * offered to overlays from last to first.
 */
public class MapView extends ViewGroup {
	private static final int MAX_ZOOM = 21;
	private static final int TILE_SIZE = 256;
	private static final double EARTH_CIRCUMFERENCE = 40075016.686;
	private static final int STREET_COLOR = Color.rgb(0xEE, 0xEA, 0xDF);
	private static final int SATELLITE_COLOR = Color.rgb(0x2F, 0x3D, 0x2A);

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final int touchSlop;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	private boolean satellite;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	/**
	 * The API key is ignored here; the Maps library's MapView needs a valid one to load map tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
		setClickable(true);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	int setZoom(int level) {
		zoomLevel = Math.max(1, Math.min(MAX_ZOOM, level));
		invalidate();
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	private double worldSize() {
		return TILE_SIZE * Math.pow(2, zoomLevel);
	}

	private double worldX(int longitudeE6) {
		return (longitudeE6 / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(int latitudeE6) {
		double sin = Math.sin(Math.toRadians(latitudeE6 / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	private GeoPoint fromWorld(double x, double y) {
		double n = Math.PI - 2 * Math.PI * y / worldSize();
		double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
		double longitude = x / worldSize() * 360.0 - 180.0;
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			Point p = out != null ? out : new Point();
			p.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + getWidth() / 2.0);
			p.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + getHeight() / 2.0);
			return p;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			return fromWorld(worldX(center.getLongitudeE6()) + x - getWidth() / 2.0, worldY(center.getLatitudeE6()) + y - getHeight() / 2.0);
		}

		@Override
		public float metersToEquatorPixels(float meters) {
			return (float) (meters * worldSize() / EARTH_CIRCUMFERENCE);
		}
	};

	public Projection getProjection() {
		return projection;
	}

	/**
	 * Child views get no layout here, whereas the Maps library's MapView places them by its
	 * MapView.LayoutParams.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_COLOR : STREET_COLOR);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				setCenter(fromWorld(worldX(center.getLongitudeE6()) - (event.getX() - lastX), worldY(center.getLatitudeE6()) - (event.getY() - lastY)));
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint tapped = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(tapped, this)) {
						break;
					}
				}
			}
			dragging = false;
			break;
		}
		return true;
	}
}
