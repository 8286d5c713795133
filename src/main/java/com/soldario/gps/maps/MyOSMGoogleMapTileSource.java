/*
 * Tile source whose tileType index picks a map name, zoom range and four host URL templates from
 * parallel tables and passes them to XYTileSource, with 256-pixel .jpg tiles; getTileURLString
 * fills a template with the tile's x, y and zoom.
 */
package com.soldario.gps.maps;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

public class MyOSMGoogleMapTileSource extends XYTileSource {
	public final static int TILE_TYPE_STR = 0;
	public final static int TILE_TYPE_SAT = 1;
	public final static int TILE_TYPE_TER = 2;
	
	private static final String[] MAP_NAMES = {
		"OSMGoogleRoad",
		"OSMGoogleSat",
		"OSMGoogleTerr",
	}; 

	private static final String[] BASE_URL_STR = {
		"http://mt0.google.com/vt/x=%s&y=%s&z=%s",
		"http://mt1.google.com/vt/x=%s&y=%s&z=%s",
		"http://mt2.google.com/vt/x=%s&y=%s&z=%s",
		"http://mt3.google.com/vt/x=%s&y=%s&z=%s",
	};
	
	private static final String[] BASE_URL_SAT = {
		"",
		"",
		"",
		""
	};
	
	private static final String[] BASE_URL_TER = {
		"http://mt0.google.com/vt/lyrs=t,r&x=%s&y=%s&z=%s",
		"http://mt1.google.com/vt/lyrs=t,r&x=%s&y=%s&z=%s",
		"http://mt2.google.com/vt/lyrs=t,r&x=%s&y=%s&z=%s",
		"http://mt3.google.com/vt/lyrs=t,r&x=%s&y=%s&z=%s"
	};
	
	/**
	 * Rows follow the TILE_TYPE constants, and an index outside the tables throws at construction.
	 */
	private static final String[][] BASE_URL = {
		BASE_URL_STR,
		BASE_URL_SAT,
		BASE_URL_TER
	};
	
	/**
	 * Each row is {minimum zoom, maximum zoom} for the tile type of the same index.
	 */
	private static final int[][] ZOOM_LEVEL = {
		{5, 21},
		{5, 22},
		{5, 22}
	};

	public MyOSMGoogleMapTileSource(int tileType) {
		super(
				MAP_NAMES[tileType],
				null, // tile src name
				ZOOM_LEVEL[tileType][0], 
				ZOOM_LEVEL[tileType][1],
				256, 
				".jpg", 
				BASE_URL[tileType][0],
				BASE_URL[tileType][1],
				BASE_URL[tileType][2],
				BASE_URL[tileType][3]
		);
	}
	
	/**
	 * The placeholders are filled in x, y, zoom order, so tile x 3, y 5 at zoom 4 yields a URL
	 * ending in x=3&y=5&z=4.
	 */
	@Override
	public String getTileURLString(MapTile tile) {
		return String.format(
				getBaseUrl(), 
				tile.getX(), 
				tile.getY(), 
				tile.getZoomLevel()
		);
	}
}
