package com.soldario.gps.maps;

import org.osmdroid.tileprovider.tilesource.bing.BingMapTileSource;

import java.util.Locale;

/**
 * Bing tile source in the culture of the given locale.
 */
public class MyBingMapTileSource extends BingMapTileSource {

	public MyBingMapTileSource(Locale locale) {
		super(locale.getLanguage());
	}
}
