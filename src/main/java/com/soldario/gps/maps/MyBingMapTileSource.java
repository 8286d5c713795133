package com.soldario.gps.maps;

import org.osmdroid.tileprovider.tilesource.bing.BingMapTileSource;

import java.util.Locale;

/**
 * Bing tile source in the culture of the given locale: "it-IT" for Italian in Italy, the language
 * alone ("it") when the locale names no country. Its key is the BING_KEY meta-data of the
 * manifest, read once by BingMapTileSource.retrieveBingKey.
 */
public class MyBingMapTileSource extends BingMapTileSource {

	public MyBingMapTileSource(Locale locale) {
		super(locale.getCountry().length() > 0 ? locale.getLanguage() + "-" + locale.getCountry() : locale.getLanguage());
	}
}
