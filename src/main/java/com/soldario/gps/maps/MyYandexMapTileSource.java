/*
 * Tile source offering three tile layers, chosen by the TILE_TYPE constants, each spread over four
 * host URL templates. All layers share zoom 0 to 23 and 256-pixel .png tiles, and getTileURLString
 * fills the chosen template with the tile's x, y and zoom.
 */
package com.soldario.gps.maps;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

public class MyYandexMapTileSource extends XYTileSource {
	public final static int TILE_TYPE_RU  = 0;
	public final static int TILE_TYPE_INT = 1;
	public final static int TILE_TYPE_SAT = 2;
	
	private static final String[] MAP_NAMES = {
		"YandexRU",
		"YandexINT",
		"YandexSAT"
	}; 

	private static final String[] BASE_URL_RU = {
		"http://vec01.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s&lang=ru-RU",
		"http://vec02.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s&lang=ru-RU",
		"http://vec03.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s&lang=ru-RU",
		"http://vec04.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s&lang=ru-RU"
	};

	/**
	 * Same map layer as the RU row, differing only in the lang parameter.
	 */
	private static final String[] BASE_URL_INT = {
		"http://vec01.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s&lang=en-US",
		"http://vec02.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s&lang=en-US",
		"http://vec03.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s&lang=en-US",
		"http://vec04.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s&lang=en-US"
	};
	
	private static final String[] BASE_URL_SAT = {
		"http://sat01.maps.yandex.net/tiles?l=sat&x=%s&y=%s&z=%s&lang=en-US",
		"http://sat02.maps.yandex.net/tiles?l=sat&x=%s&y=%s&z=%s&lang=en-US",
		"http://sat03.maps.yandex.net/tiles?l=sat&x=%s&y=%s&z=%s&lang=en-US",
		"http://sat04.maps.yandex.net/tiles?l=sat&x=%s&y=%s&z=%s&lang=en-US"
	};
	
	/**
	 * Rows are indexed by tileType, in the same order as MAP_NAMES. Each row must hold four
	 * templates because the constructor reads entries 0 to 3.
	 */
	private static final String[][] BASE_URL = {
		BASE_URL_RU,
		BASE_URL_INT,
		BASE_URL_SAT
	};

	public MyYandexMapTileSource(int tileType) {
		super(
				MAP_NAMES[tileType], 
				null, // tile src name
				0, 
				23, 
				256, 
				".png", 
				BASE_URL[tileType][0],
				BASE_URL[tileType][1],
				BASE_URL[tileType][2],
				BASE_URL[tileType][3]
		);
	}
	
	/**
	 * Placeholders fill in x, y, zoom order, matching the x=, y= and z= query parameters.
	 */
	@Override
	public String getTileURLString(MapTile aTile) {
		return String.format(
				getBaseUrl(),
				aTile.getX(), 
				aTile.getY(), 
				aTile.getZoomLevel()
		);
	}
}
