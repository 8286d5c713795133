/*
 * Tile source for a single tile type, index 0, that builds 256-pixel .png tile URLs from a path
 * template.
 */
package com.soldario.gps.maps;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

public class MyOSMTileSource extends XYTileSource {
	public final static int TILE_TYPE_HBK = 0;
	
	private static final String[] MAP_NAMES = {
		"HikeBikeMaps"
	}; 

	private static final String[] BASE_URL = {
		"http://toolserver.org/tiles/hikebike/%s/%s/%s"
	};
	
	private static final String[] IMG_TYPE = {
		".png"
	};
	
	private static final int[][] ZOOM_LEVEL = {
		{2, 18}
	};
	
	private int tileType;

	/**
	 * tileType indexes the one-entry tables, so only TILE_TYPE_HBK constructs; it is kept for
	 * choosing the URL argument order.
	 */
	public MyOSMTileSource(int tileType) {
		super(
				MAP_NAMES[tileType],
				null, // tile src name
				ZOOM_LEVEL[tileType][0], 
				ZOOM_LEVEL[tileType][1],
				256, 
				IMG_TYPE[tileType], 
				BASE_URL[tileType]
		);
		this.tileType = tileType;
	}
	
	@Override
	public String getTileURLString(MapTile tile) {
		String tileUrl;
		switch (tileType) {
		case TILE_TYPE_HBK:
			// This template takes zoom first: zoom 10, x 545, y 368 gives a path ending in
			// /10/545/368.
			tileUrl = String.format(
				getBaseUrl(),
				tile.getZoomLevel(),
				tile.getX(), 
				tile.getY() 
			);
			System.out.println(tileUrl);
			break;
			
		default:
			tileUrl = String.format(
				getBaseUrl(), 
				tile.getX(), 
				tile.getY(),
				tile.getZoomLevel() 
			);
			break;
		}
	
		return tileUrl;
	}
}
