package com.soldario.gps.maps;

import android.content.Context;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * Tiles overlay for Yandex, whose tiles are in ellipsoidal Mercator.
 */
public class YandexTilesOverlay extends TilesOverlay {

	public YandexTilesOverlay(MapTileProviderBase tileProvider, Context context) {
		super(tileProvider, context);
	}
}
