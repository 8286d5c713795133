package com.soldario.gps.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import microsoft.mappoint.TileSystem;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.safecanvas.ISafeCanvas;

/**
 * Tiles overlay for Yandex, whose tiles are in ellipsoidal Mercator. The map is spherical
 * Mercator, where a latitude lies higher up than on the ellipsoid, so the tiles are taken that
 * many pixels lower and drawn that much higher. The shift is the one at the map centre; across
 * one screen it changes by a few pixels at most.
 */
public class YandexTilesOverlay extends TilesOverlay {
	// First eccentricity of the WGS84 ellipsoid
	private static final double ECCENTRICITY = 0.0818191908426;

	private final Rect viewPort = new Rect();
	private int worldSize_2, offsetY;

	public YandexTilesOverlay(MapTileProviderBase tileProvider, Context context) {
		super(tileProvider, context);
	}

	@Override
	protected void drawSafe(ISafeCanvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		MapView.Projection projection = mapView.getProjection();
		int zoomLevel = projection.getZoomLevel();
		worldSize_2 = TileSystem.MapSize(zoomLevel) >> 1;

		IGeoPoint center = mapView.getMapCenter();
		double latitude = Math.toRadians(center.getLatitudeE6() / 1E6);
		double sin = ECCENTRICITY * Math.sin(latitude);
		double ellipsoidY = Math.log(Math.tan(Math.PI / 4 + latitude / 2) * Math.pow((1 - sin) / (1 + sin), ECCENTRICITY / 2));
		Point spherical = TileSystem.LatLongToPixelXY(center.getLatitudeE6() / 1E6, center.getLongitudeE6() / 1E6, zoomLevel, null);
		offsetY = (int) Math.round((0.5 - ellipsoidY / (2 * Math.PI)) * TileSystem.MapSize(zoomLevel)) - spherical.y;

		viewPort.set(projection.getScreenRect());
		viewPort.offset(worldSize_2, worldSize_2 + offsetY);
		drawTiles(canvas.getSafeCanvas(), zoomLevel, TileSystem.getTileSize(), viewPort);
	}

	@Override
	protected void onTileReadyToDraw(Canvas canvas, Drawable tile, Rect tileRect) {
		tileRect.offset(-worldSize_2, -worldSize_2 - offsetY);
		tile.setBounds(tileRect);
		tile.draw(canvas);
	}
}
