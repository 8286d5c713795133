/*
 * Puts two map view implementations, a Google Maps view and an osmdroid-based view, behind one API
 * so the tile provider can be switched at runtime. setMapType is the entry point: it detaches and
 * clears the shared static views, builds or reuses the view for the chosen family, sets its tile
 * source, reads the zoom limits and installs a fresh distance overlay. The family-dependent
 * methods then dispatch on mapFamily to the Google or OSM overlay fields, so setMapType must run
 * first, and addAccuracyOverlay or showMarkers must run again after each switch if those overlays
 * are wanted. View events reach the wrapper's own listener interfaces through inner adapters and a
 * Handler, and path lists can be saved to JSON and read back.
 */
package com.soldario.mapwrapper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.soldario.gps.maps.GAccuracyOverlay;
import com.soldario.gps.maps.GDistanceOverlay;
import com.soldario.gps.maps.GMapView;
import com.soldario.gps.maps.GPointsOverlay;
import com.soldario.gps.maps.MyBingMapTileSource;
import com.soldario.gps.maps.MyOSMGoogleMapTileSource;
import com.soldario.gps.maps.MyOSMTileSource;
import com.soldario.gps.maps.MyYandexMapTileSource;
import com.soldario.gps.maps.OAccuracyOverlay;
import com.soldario.gps.maps.ODistanceOverlay;
import com.soldario.gps.maps.OMapView;
import com.soldario.gps.maps.OPointsOverlay;
import com.soldario.gps.maps.YandexTilesOverlay;
import com.soldario.gps.test.db.beans.DistanceBean;
import com.soldario.gps.test.db.beans.PointBean;
import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.db.dao.DaoPoints;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.Util;
import com.soldario.gps.views.Flag;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.overlay.OverlayItem;

public class XMapView {
	/**
	 * Holds one code per map type constant, in the same order, so MAP_TYPES[type] gives the code
	 * for type values 0 to 15.
	 */
	public static final String[] MAP_TYPES = new String[]{
		"GSTR", "GSAT", "ONIK", "OQOS", "OCYC", "OPTR", "BAER", "BAEL", "BROA", "YRU", "YINT", "YSAT","OGSTR","OGSAT","OGTER","OHBK"
	};
	
	/**
	 * Map type values 0 to 15 select the view family and tile source in setMapType; the two family
	 * values reuse 0 and 1 but are kept in the separate mapFamily field, so they never mix with
	 * map types.
	 */
	public final static int 
	// GOOGLE
	MAP_TYPE_GOOGLE_STREET = 0,
	MAP_TYPE_GOOGLE_SATELLITE = 1,

	// OSM
	MAP_TYPE_OSM_MAPNIK = 2,
	MAP_TYPE_OSM_MAPQUESTOSM = 3,
	MAP_TYPE_OSM_CYCLEMAP = 4,
	MAP_TYPE_OSM_PUBLIC_TRANSPORT = 5,

	// BING
	MAP_TYPE_BING_AERIAL = 6,
	MAP_TYPE_BING_AERIAL_LABELS = 7,
	MAP_TYPE_BING_ROAD = 8,

	// YANDEX
	MAP_TYPE_YANDEX_RU = 9,
	MAP_TYPE_YANDEX_INT = 10,
	MAP_TYPE_YANDEX_SAT = 11,
	
	//Google with OSM Library
	MAP_TYPE_OSM_GOOGLE_STREET = 12,
	MAP_TYPE_OSM_GOOGLE_SATELLITE = 13,
	MAP_TYPE_OSM_GOOGLE_TERRAIN = 14,
	MAP_TYPE_OSM_HIKE_BIKE = 15,
	
	// FAMILY
	MAP_FAMILY_GOOGLE = 0,
	MAP_FAMILY_OSM = 1;

    /**
     * The key is chosen in setMapType by Util.isDebugBuild(context), and only when a new Google
     * view has to be built.
     */
    private static final String GOOGLE_MAP_DEBUG_API_KEY = "YOUR_GOOGLE_MAPS_DEBUG_API_KEY";
    private static final String GOOGLE_MAP_RELEASE_API_KEY = "YOUR_GOOGLE_MAPS_RELEASE_API_KEY";

	/**
	 * The zoom limits keep these defaults until setMapType calls detectMinMaxZoomLevel;
	 * curZoomLevel changes only through setCurZoomLevel and is handed to each new points overlay
	 * in showMarkers.
	 */
	private int mapType, mapFamily, minZoomLevel=0, maxZoomLevel = 15, curZoomLevel=15;
	private Context context;
	/**
	 * Static and shared by every instance; zero means the dimension has not yet been read from
	 * resources, so the resource lookup runs only on the first construction.
	 */
	private static float FLAG_SIZE_MAX=0, FLAG_BORDER_MAX=0;

	// OSM
	private YandexTilesOverlay tilesOverlayYandex;
	/**
	 * Built again on every Yandex selection and used only to feed the Yandex tiles overlay.
	 */
	private MapTileProviderBasic tileProviderYandex;

	// MAP VIEWS
	private static GMapView gMapView=null;
	/**
	 * Both views are static and shared by every XMapView. The Google view is reused while the
	 * Context stays the same, while a new OSM view is built on each OSM switch.
	 */
	private static OMapView oMapView=null;

	// ACCURACY
	private OAccuracyOverlay oAccuracyOverlay;
	private GAccuracyOverlay gAccuracyOverlay;

	//POINTS
	private OPointsOverlay oPointsOverlay;
	private GPointsOverlay gPointsOverlay;

	// DISTANCE
	private ODistanceOverlay oDistanceOverlay;
	private GDistanceOverlay gDistanceOverlay;
	ArrayList<DistanceBean> elencoDistance;

	// EVENTS
	protected OnPathDistanceChangeListener onPathDistanceChangeListener;
	/**
	 * Each listener stays null until its setter runs, and every forwarding path checks for null,
	 * so events that arrive with no listener set are dropped.
	 */
	protected OnScrollingListener onScrollingListener;
	protected OnMarkerTapListener onMarkerTapListener;

	// -9999 means no crosshair position has been set yet
	private int lastCrosshairLatitudeE6=Prefs.DEFAULT_LAT_LON_E6, lastCrosshairLongitudeE6=Prefs.DEFAULT_LAT_LON_E6;

	// MARKER
	private static  Flag defaultMarker = null;

	/**
	 * Only stores the Context and fills the shared statics; no view exists until setMapType is
	 * called.
	 */
	public XMapView(Context context) {
		this.context=context;
        if(FLAG_SIZE_MAX==0) {
            FLAG_SIZE_MAX = context.getResources().getDimension(R.dimen.flag_size);
        }
        if(FLAG_BORDER_MAX==0) {
            FLAG_BORDER_MAX = context.getResources().getDimension(R.dimen.flag_border);
        }
	// The marker is built once, with the first Context passed in, and its drawable is reused by
	// every Google points overlay made later.
	if(defaultMarker==null) {
		defaultMarker = new Flag(
			context, 
			FLAG_SIZE_MAX,
			FLAG_BORDER_MAX,
			0x60ff0000, 
			Flag.ALPHA_SEMI, 
			Flag.CENTER);
	 }
	}

	/**
	 * Switching rebuilds the overlay stack from scratch. For example, going from type 0 to type 6
	 * sets mapFamily to OSM, creates a new OSM view with a Bing "Aerial" source, reads the zoom
	 * limits from that view and adds an empty distance overlay.
	 */
	public void setMapType(int mapType) {
		this.mapType=mapType;

		// Both shared views are taken out of whatever layout holds them and stripped of overlays,
		// so the caller has to add getMapView() to a layout again after each call; removeAllViews
		// clears every child of that parent, not only the map.
		if(gMapView!=null) {
			ViewGroup vg = (ViewGroup)gMapView.getParent();
			if(vg!=null) {
				vg.removeAllViews();
				vg.removeAllViewsInLayout();
			}
			gMapView.getOverlays().clear();
		}

		if(oMapView!=null) {
			ViewGroup vg = (ViewGroup)oMapView.getParent();
			if(vg!=null) {
				vg.removeAllViews();
				vg.removeAllViewsInLayout();
			}
			oMapView.getOverlays().clear();
		}

		// This first pass decides the family and makes sure its view exists; a type outside 0 to
		// 15 matches no case and leaves mapFamily and the views as they were.
		switch(mapType) {
			case MAP_TYPE_GOOGLE_STREET: case MAP_TYPE_GOOGLE_SATELLITE:
				mapFamily = MAP_FAMILY_GOOGLE;

				// The Google view is reused across calls and rebuilt only when none exists yet or
				// it belongs to a different Context than this instance.
				if(gMapView==null || gMapView.getContext()!=context) {
					gMapView=new GMapView(
						context, 
						Util.isDebugBuild(context)?GOOGLE_MAP_DEBUG_API_KEY:GOOGLE_MAP_RELEASE_API_KEY
						);
				}

				// The adapter is registered again on every switch, so a reused Google view always
				// reports to the current instance.
				gMapView.setOnScrollingListener(gOnScrollingListener);

			break;

			case MAP_TYPE_OSM_MAPNIK: case MAP_TYPE_OSM_MAPQUESTOSM:
			case MAP_TYPE_OSM_CYCLEMAP: case MAP_TYPE_OSM_PUBLIC_TRANSPORT:
			case MAP_TYPE_BING_AERIAL : case MAP_TYPE_BING_AERIAL_LABELS : 
			case MAP_TYPE_BING_ROAD:
			case MAP_TYPE_YANDEX_RU : case MAP_TYPE_YANDEX_INT : case MAP_TYPE_YANDEX_SAT:				
			case MAP_TYPE_OSM_GOOGLE_STREET:
			case MAP_TYPE_OSM_GOOGLE_SATELLITE:
			case MAP_TYPE_OSM_GOOGLE_TERRAIN:
			case MAP_TYPE_OSM_HIKE_BIKE:
				mapFamily = MAP_FAMILY_OSM;
				// A fresh OSM view is made on every OSM selection, so no tile source or tiles
				// overlay from an earlier OSM type carries over.
				oMapView=new OMapView(context, 256);

				oMapView.setOnScrollingListener(oOnScrollingListener);
			break;
		}

		// This second pass picks the imagery and depends on the first pass having created the view
		// of the matching family.
		switch(mapType) {
			case MAP_TYPE_GOOGLE_STREET:
				gMapView.setSatellite(false);
			break;

			case MAP_TYPE_GOOGLE_SATELLITE:
				gMapView.setSatellite(true);
			break;

			case MAP_TYPE_OSM_MAPNIK:
				oMapView.setTileSource(TileSourceFactory.MAPNIK);
			break;

			case MAP_TYPE_OSM_MAPQUESTOSM:
				oMapView.setTileSource(TileSourceFactory.MAPQUESTOSM);
			break;

			case MAP_TYPE_OSM_CYCLEMAP:
				oMapView.setTileSource(TileSourceFactory.CYCLEMAP);
			break;

			case MAP_TYPE_OSM_PUBLIC_TRANSPORT:
				oMapView.setTileSource(TileSourceFactory.PUBLIC_TRANSPORT);
			break;


			case MAP_TYPE_BING_AERIAL :
				oMapView.setTileSource(bingTileSource("Aerial"));
			break;

			case MAP_TYPE_BING_AERIAL_LABELS : 
				oMapView.setTileSource(bingTileSource("AerialWithLabels"));
			break;

			case MAP_TYPE_BING_ROAD:
				oMapView.setTileSource(bingTileSource("Road"));
			break;

			// Yandex types swap the view's tiles overlay for one fed by a separate provider;
			// giving that provider the view's tile-request-complete handler lets the view redraw
			// as those tiles arrive.
			case MAP_TYPE_YANDEX_RU :

				tileProviderYandex = new MapTileProviderBasic(context);
				tileProviderYandex.setTileSource(yandexTileSource(MyYandexMapTileSource.TILE_TYPE_RU));
				tileProviderYandex.setTileRequestCompleteHandler(oMapView.getTileRequestCompleteHandler());
				tilesOverlayYandex = new YandexTilesOverlay(tileProviderYandex, context);
				oMapView.getOverlayManager().setTilesOverlay(tilesOverlayYandex);

			break;

			case MAP_TYPE_YANDEX_INT:

				tileProviderYandex = new MapTileProviderBasic(context);
				tileProviderYandex.setTileSource(yandexTileSource(MyYandexMapTileSource.TILE_TYPE_INT));
				tileProviderYandex.setTileRequestCompleteHandler(oMapView.getTileRequestCompleteHandler());
				tilesOverlayYandex = new YandexTilesOverlay(tileProviderYandex, context);
				oMapView.getOverlayManager().setTilesOverlay(tilesOverlayYandex);
			break;

			case MAP_TYPE_YANDEX_SAT:

				tileProviderYandex = new MapTileProviderBasic(context);
				tileProviderYandex.setTileSource(yandexTileSource(MyYandexMapTileSource.TILE_TYPE_SAT));
				tileProviderYandex.setTileRequestCompleteHandler(oMapView.getTileRequestCompleteHandler());
				tilesOverlayYandex = new YandexTilesOverlay(tileProviderYandex, context);
				oMapView.getOverlayManager().setTilesOverlay(tilesOverlayYandex);
			break;

			case MAP_TYPE_OSM_GOOGLE_STREET: 
				oMapView.setTileSource(osmGoogleMapTileSource(MyOSMGoogleMapTileSource.TILE_TYPE_STR));
			break;

			case MAP_TYPE_OSM_GOOGLE_SATELLITE: 
				oMapView.setTileSource(osmGoogleMapTileSource(MyOSMGoogleMapTileSource.TILE_TYPE_SAT));
			break;

			case MAP_TYPE_OSM_GOOGLE_TERRAIN: 
				oMapView.setTileSource(osmGoogleMapTileSource(MyOSMGoogleMapTileSource.TILE_TYPE_TER));
			break;			
			
			case MAP_TYPE_OSM_HIKE_BIKE: 
				oMapView.setTileSource(osmTileSource(MyOSMTileSource.TILE_TYPE_HBK));
			break;			
		}


		// Runs after the tile source is set because, for OSM, the limits come from the view's tile
		// provider.
		detectMinMaxZoomLevel();


		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				// A new distance overlay starts empty on each switch, so a path is lost unless the
				// caller saves it with getDistanceList beforehand and restores it with
				// setDistanceList afterwards.
				gDistanceOverlay=new GDistanceOverlay(context);
				gDistanceOverlay.setOnPathDistanceChangeListener(
					new GDistanceOverlay.OnPathDistanceChangeListener() {
						@Override
						public void onDistanceChange() {
							// Reads the wrapper's listener field at event time, so a listener set
							// after setMapType still receives distance changes.
							if(onPathDistanceChangeListener!=null) {
								onPathDistanceChangeListener.onDistanceChange(gDistanceOverlay.getTotalDistance());
							}
						}
					}
				);
				gDistanceOverlay.setDistanceList(new ArrayList<DistanceBean>());
				gMapView.getOverlays().add(gDistanceOverlay);
			break;

			case MAP_FAMILY_OSM:
				oDistanceOverlay=new ODistanceOverlay(context);
				oDistanceOverlay.setOnPathDistanceChangeListener(
					new ODistanceOverlay.OnPathDistanceChangeListener() {
						@Override
						public void onDistanceChange() {
							if(onPathDistanceChangeListener!=null) {
								onPathDistanceChangeListener.onDistanceChange(oDistanceOverlay.getTotalDistance());
							}
						}
					}
				);
				oDistanceOverlay.setDistanceList(new ArrayList<DistanceBean>());
				oMapView.getOverlays().add(oDistanceOverlay);
			break;
		}
	}

	/**
	 * The source is built with the device locale and the given style string; each Bing type passes
	 * a different style.
	 */
	private MyBingMapTileSource bingTileSource(String style) {
		final MyBingMapTileSource   tilesource = new MyBingMapTileSource(context.getResources().getConfiguration().locale); 
		tilesource.setStyle(style);
		return tilesource;
	}

	private MyYandexMapTileSource yandexTileSource(int tileType) {
		return new MyYandexMapTileSource(tileType);
	}

	private MyOSMGoogleMapTileSource osmGoogleMapTileSource(int tileType) {
		return new MyOSMGoogleMapTileSource(tileType);
	}
	
	private MyOSMTileSource osmTileSource(int tileType) {
		return new MyOSMTileSource(tileType);
	}	

	/**
	 * Google always reports a minimum of 0 here, while OSM takes both limits from the view's
	 * current tile provider.
	 */
	private void detectMinMaxZoomLevel() {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				minZoomLevel=0;
				maxZoomLevel = gMapView.getMaxZoomLevel();
			break;

			case MAP_FAMILY_OSM:
				MapTileProviderBase mapTileProviderBase = oMapView.getTileProvider();
				minZoomLevel = mapTileProviderBase.getMinimumZoomLevel();
				maxZoomLevel = mapTileProviderBase.getMaximumZoomLevel();
			break;
		}
	}

	/**
	 * Each call adds a new accuracy overlay, and setMapType clears it, so this must run once after
	 * each switch and before setAccuracy.
	 */
	public void addAccuracyOverlay() {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				gAccuracyOverlay=new GAccuracyOverlay(context);
				gMapView.getOverlays().add(gAccuracyOverlay);
			break;

			case MAP_FAMILY_OSM:
				oAccuracyOverlay=new OAccuracyOverlay(context);
				oMapView.getOverlays().add(oAccuracyOverlay);
			break;
		}
	}

	/**
	 * Coordinates are in microdegrees; the same values build either a Google or an osmdroid
	 * GeoPoint depending on the family.
	 */
	public void setAccuracy(int latitudeE6, int longitudeE6, float accuracy, int gpsLevel) {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				gAccuracyOverlay.setPoint(new GeoPoint(latitudeE6, longitudeE6),accuracy, gpsLevel);
			break;

			case MAP_FAMILY_OSM:
				oAccuracyOverlay.setPoint(new org.osmdroid.util.GeoPoint(latitudeE6, longitudeE6),accuracy, gpsLevel);
			break;
		}
	}

	/**
	 * Redraws the map and, when one exists, the points overlay.
	 */
	public void invalidate() {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				gMapView.invalidate();
				if(gPointsOverlay!=null) gPointsOverlay.invalidate();
			break;

			case MAP_FAMILY_OSM:
				oMapView.invalidate();
				if(oPointsOverlay!=null) oPointsOverlay.invalidate();
			break;
		}
	}

	/**
	 * Reloads every stored point from the database each time and replaces the previous points
	 * overlay, so repeated calls never stack duplicate markers.
	 */
	public void showMarkers() {
		DaoPoints daoPoints=new DaoPoints(context);
		// The DAO is closed right after reading, so the list is a snapshot and later database
		// changes show only after another call.
		ArrayList<PointBean> elencoPoints = daoPoints.getAll();
		daoPoints.close();

		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				if(gPointsOverlay!=null)
					gMapView.getOverlays().remove(gPointsOverlay);

				// The Google overlay takes the shared default marker drawable and the PointBean
				// list directly.
				Drawable markerDraw = defaultMarker.getDrawable();
				gPointsOverlay=	new GPointsOverlay(context,markerDraw);	
				gPointsOverlay.setMinZoomLevel(minZoomLevel);	
				gPointsOverlay.setMaxZoomLevel(maxZoomLevel);	
				gPointsOverlay.setCurZoomLevel(curZoomLevel);	
				gPointsOverlay.setMarkerTapHandler(onMarkerTapHandler);	
				gPointsOverlay.setItems(elencoPoints);
				gMapView.getOverlays().add(gPointsOverlay);
			break;

			case MAP_FAMILY_OSM:
				if(oPointsOverlay!=null)
					oMapView.getOverlays().remove(oPointsOverlay);

				// osmdroid needs OverlayItem objects, so each point is converted using its title,
				// notes and microdegree position.
				List<OverlayItem> oList = new ArrayList<OverlayItem>();
				for (PointBean pointBean : elencoPoints) {
					org.osmdroid.util.GeoPoint p= new org.osmdroid.util.GeoPoint(pointBean.getLatitudeE6(),pointBean.getLongitudeE6());
					OverlayItem item=new OverlayItem(pointBean.getTitle(), pointBean.getNotes(), p);
					oList.add(item);
				}

				oPointsOverlay = new OPointsOverlay(context,oList);
				oPointsOverlay.setMinZoomLevel(minZoomLevel);	
				oPointsOverlay.setMaxZoomLevel(maxZoomLevel);	
				oPointsOverlay.setCurZoomLevel(curZoomLevel);								
				oPointsOverlay.setMarkerTapHandler(onMarkerTapHandler);	
				// The beans are also handed over, so a tap on the OSM overlay can report the same
				// PointBean type as the Google one.
				oPointsOverlay.setItems(elencoPoints);
				oMapView.getOverlays().add(oPointsOverlay);
			break;
		}
	}

	/**
	 * The overlays post tap events here with the tapped PointBean in msg.obj; the no-argument
	 * Handler runs them on the looper of the thread that built this instance.
	 */
	private Handler onMarkerTapHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PointBean pointBean=(PointBean) msg.obj;

			if (onMarkerTapListener!=null) {
				onMarkerTapListener.onTap(pointBean);
			}
		}
	};

	/**
	 * Appends a point to the active family's path; the distance overlay's change listener then
	 * forwards the new total distance.
	 */
	public void addDistanceLocation(int latitudeE6, int longitudeE6) {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				gDistanceOverlay.addDistanceLocation(latitudeE6, longitudeE6);
			break;

			case MAP_FAMILY_OSM:
				oDistanceOverlay.addDistanceLocation(latitudeE6, longitudeE6);
			break;
		}
	}

	/**
	 * The fallback returns here and in the getters below are reached only if mapFamily holds
	 * neither family value.
	 */
	public List<DistanceBean> getDistanceList() {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				return gDistanceOverlay.getDistanceList();

			case MAP_FAMILY_OSM:
				return oDistanceOverlay.getDistanceList();
		}
		return null;
	}

	/**
	 * Replaces the whole path in the active overlay, which is how a list from getDistanceList or
	 * pathDistanceListFromJSON is restored after a switch.
	 */
	public void setDistanceList(List<DistanceBean> elencoDistance) {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				gDistanceOverlay.setDistanceList(elencoDistance);
			break;

			case MAP_FAMILY_OSM:
				oDistanceOverlay.setDistanceList(elencoDistance);
			break;
		}
	}

	/**
	 * Gives the overlay a new empty list rather than clearing the current one, so a list handed
	 * out earlier by getDistanceList is left as it was.
	 */
	public void resetDistanceList() {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				gDistanceOverlay.setDistanceList(new ArrayList<DistanceBean>());
			break;

			case MAP_FAMILY_OSM:
				oDistanceOverlay.setDistanceList(new ArrayList<DistanceBean>());
			break;
		}
	}

	/**
	 * Removes the most recent path point from the active family's overlay.
	 */
	public void removeLastDistanceListElement() {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				gDistanceOverlay.removeLastDistanceElement();
			break;

			case MAP_FAMILY_OSM:
				oDistanceOverlay.removeLastDistanceElement();
			break;
		}
	}

	public DistanceBean getLastDistance() {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				return gDistanceOverlay.getLastDistance();

			case MAP_FAMILY_OSM:
				return oDistanceOverlay.getLastDistance();
		}
		return null;
	}

	/**
	 * Delegates to the overlay, which keeps the total for its current list.
	 */
	public float getTotalDistance() {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				return gDistanceOverlay.getTotalDistance();

			case MAP_FAMILY_OSM:
				return oDistanceOverlay.getTotalDistance();
		}
		return 0.0f;
	}

	public void setDegree(float degree) {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				gDistanceOverlay.setDegree(degree);
			break;

			case MAP_FAMILY_OSM:
				oDistanceOverlay.setDegree(degree);
			break;
		}
	}

	/**
	 * Repeated calls with the same position are ignored; for example, a second call with
	 * (45000000, 9000000) right after the first does nothing, so scrolling that keeps the same
	 * center does not update the overlay again.
	 */
	public void setCrosshairPosition(int latitudeE6, int mapCenterLongitudeE6) {
		if(lastCrosshairLatitudeE6!=latitudeE6 || lastCrosshairLongitudeE6!=mapCenterLongitudeE6) {
			lastCrosshairLatitudeE6=latitudeE6;
			lastCrosshairLongitudeE6=mapCenterLongitudeE6;

			switch(mapFamily) {
				case MAP_FAMILY_GOOGLE:
					if(gDistanceOverlay!=null) gDistanceOverlay.setCrosshairPosition(latitudeE6, mapCenterLongitudeE6);
				break;

				case MAP_FAMILY_OSM:
					if(oDistanceOverlay!=null) oDistanceOverlay.setCrosshairPosition(latitudeE6, mapCenterLongitudeE6);
				break;
			}
		}
	}	

	/**
	 * Restores the default coordinates as the last position, so the next setCrosshairPosition call
	 * reaches the overlay unless it passes those same default values.
	 */
	public void resetCrosshairPosition() {
		lastCrosshairLatitudeE6=Prefs.DEFAULT_LAT_LON_E6;
		lastCrosshairLongitudeE6=Prefs.DEFAULT_LAT_LON_E6;

		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				if(gDistanceOverlay!=null) gDistanceOverlay.resetCrosshairPosition();
				break;

			case MAP_FAMILY_OSM:
				if(oDistanceOverlay!=null) oDistanceOverlay.resetCrosshairPosition();
				break;
		}
	}

	/**
	 * The returned view is the one the caller must attach to its layout after every setMapType.
	 */
	public View getMapView() {
		switch(mapFamily) {
			case MAP_FAMILY_GOOGLE:
				return gMapView;

			case MAP_FAMILY_OSM:
				return oMapView;
		}
		return null;
	}

	public int getMapType() {
		return mapType;
	}

	public int getMapFamily() {
		return mapFamily;
	}

	public int getMinZoomLevel() {
		return minZoomLevel;
	}

	public int getMaxZoomLevel() {
		return maxZoomLevel;
	}

	/**
	 * Asks the live view rather than curZoomLevel, so zoom changes made by the user on the map are
	 * included.
	 */
	public int getCurrentZoomLevel() {
		if(getMapFamily()==MAP_FAMILY_GOOGLE) {
			return ((com.google.android.maps.MapView)getMapView()).getZoomLevel();
		}
		else {
			return ((org.osmdroid.views.MapView)getMapView()).getZoomLevel();
		}
	}

	/**
	 * Zooms the active view first, then passes the level to the points overlay; the stored value
	 * also seeds the next overlay built by showMarkers.
	 */
	public void setCurZoomLevel(int curZoomLevel) {
		this.curZoomLevel=curZoomLevel;
		if(getMapFamily()==MAP_FAMILY_GOOGLE) {
			((com.google.android.maps.MapView)getMapView()).getController().setZoom(curZoomLevel);
		}
		else {
			((org.osmdroid.views.MapView)getMapView()).getController().setZoom(curZoomLevel);
		}

		// A null points overlay means showMarkers has not run since the last switch.
		if(getMapFamily()==MAP_FAMILY_GOOGLE) {
			if(gPointsOverlay!=null) gPointsOverlay.setCurZoomLevel(curZoomLevel);
		}
		else {
			if(oPointsOverlay!=null) oPointsOverlay.setCurZoomLevel(curZoomLevel);
		}
	}

	public void setOnScrollingListener(OnScrollingListener onScrollingListener) {
		this.onScrollingListener=onScrollingListener;
	}

	public void setOnMarkerTapListener(OnMarkerTapListener onMarkerTapListener) {
		this.onMarkerTapListener = onMarkerTapListener;
	}


	public void setOnPathDistanceChangeListener(OnPathDistanceChangeListener onPathDistanceChangeListener) {
		this.onPathDistanceChangeListener=onPathDistanceChangeListener;
	}




	/**
	 * Adapts the Google view's scrolling callbacks to the wrapper's interface, reading
	 * onScrollingListener at event time so it can be set or changed after setMapType.
	 */
	GMapView.OnScrollingListener gOnScrollingListener=new GMapView.OnScrollingListener() {
		@Override
		public void onStopScrolling(int latitudeE6, int mapCenterLongitudeE6) {
			if(onScrollingListener!=null) onScrollingListener.onStopScrolling(latitudeE6, mapCenterLongitudeE6);
		}

		@Override
		public void onScrolling(int latitudeE6, int mapCenterLongitudeE6) {
			if(onScrollingListener!=null) onScrollingListener.onScrolling(latitudeE6, mapCenterLongitudeE6);
		}
	};

	/**
	 * The OSM counterpart of the adapter above, registered on every new OSM view in setMapType.
	 */
	OMapView.OnScrollingListener oOnScrollingListener=new OMapView.OnScrollingListener() {
		@Override
		public void onStopScrolling(int latitudeE6, int mapCenterLongitudeE6) {
			if(onScrollingListener!=null) onScrollingListener.onStopScrolling(latitudeE6, mapCenterLongitudeE6);
		}

		@Override
		public void onScrolling(int latitudeE6, int mapCenterLongitudeE6) {
			if(onScrollingListener!=null) onScrollingListener.onScrolling(latitudeE6, mapCenterLongitudeE6);
		}
	};	

	/**
	 * Coordinates reported to these callbacks are the map center in microdegrees.
	 */
	public static interface OnScrollingListener {
		void onStopScrolling(int latitudeE6, int mapCenterLongitudeE6);
		void onScrolling(int latitudeE6, int mapCenterLongitudeE6);
	}

	/**
	 * Receives the overlay's total path distance after each change.
	 */
	public static interface OnPathDistanceChangeListener {
		void onDistanceChange(float currentDistance);
	}

	/**
	 * Receives the PointBean that the Handler unpacked from the overlay's message.
	 */
	public static interface OnMarkerTapListener {
		void onTap(PointBean pointBean);
	}

	/**
	 * Each path point becomes an object with keys lt, lg, dp and ds, read back under the same keys
	 * by pathDistanceListFromJSON.
	 */
	public String pathDistanceToJSON(List<DistanceBean> elencoDistance) {
		try {
			// A null or empty list, or a JSONException, yields null rather than "[]", and
			// pathDistanceListFromJSON turns null back into an empty list.
			if(elencoDistance!=null && elencoDistance.size()>0) {
				JSONArray jsonArray = new JSONArray();
				for(DistanceBean distance : elencoDistance) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("lt", distance.getLatitudeE6());
					jsonObject.put("lg", distance.getLongitudeE6());
					jsonObject.put("dp", distance.getDistanceFromPrev());
					jsonObject.put("ds", distance.getDistanceFromStart());					
					jsonArray.put(jsonObject);
				}
				return jsonArray.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Never returns null: null input gives an empty list. For example,
	 * [{"lt":1,"lg":2,"dp":3.5,"ds":3.5}] gives one bean at 1, 2 with both distances 3.5f.
	 */
	public List<DistanceBean> pathDistanceListFromJSON(String jsonPathDistance) {
		List<DistanceBean> elencoDistance = new ArrayList<DistanceBean>();

		try {
			// All four keys are required; a missing key or malformed text throws JSONException,
			// which is swallowed below.
			if(jsonPathDistance!=null) {
				JSONArray jsonArray = new JSONArray(jsonPathDistance);
				for(int i = 0; i<jsonArray.length(); i++) {
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					DistanceBean distance=new DistanceBean();
					distance.setLatitudeE6(jsonObject.getInt("lt"));
					distance.setLongitudeE6(jsonObject.getInt("lg"));
					distance.setDistanceFromPrev((float)jsonObject.getDouble("dp"));
					distance.setDistanceFromStart((float)jsonObject.getDouble("ds"));
					elencoDistance.add(distance);
				}
			}
		} catch (JSONException e) {}
		// After a parse failure, the list holds only the points read before the failing element;
		// for example, if the second element lacks "ds", one point is returned.
		return elencoDistance;
	}
}
