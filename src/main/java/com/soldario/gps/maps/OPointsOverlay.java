/*
 * Shows a list of PointBean records as flag markers on an osmdroid map and reports taps on them.
 * setItems stores the list and calls populate, which asks createItem for one OverlayItem per index
 * below size(). Each marker is a Flag drawable sized by the current flagSize and flagBorder.
 * setMinZoomLevel and setMaxZoomLevel must be set before setCurZoomLevel, which recomputes the
 * sizes from them; new sizes appear only after the next populate through invalidate or setItems. A
 * single tap posts the tapped PointBean to the handler given to setMarkerTapHandler.
 */
package com.soldario.gps.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.soldario.gps.test.db.beans.PointBean;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.Util;
import com.soldario.gps.views.Flag;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class OPointsOverlay extends ItemizedIconOverlay<OverlayItem> {
	/**
	 * Scratch rectangle shared by every instance and reused by boundToHotspot; setBounds copies
	 * its values into the marker, so reusing it later does not move earlier markers.
	 */
	private static final Rect mRect = new Rect();
	private Handler onMarkerTapHandler;
	private Context context;
	/**
	 * createItem and onSingleTapUpHelper read this list at the same index, so marker i and
	 * PointBean i stay paired; it stays null until setItems, so size() reports 0.
	 */
	private List<PointBean> items;
	/**
	 * Pixel bounds for flag size and border, filled by init from dimension resources.
	 */
	private float FLAG_SIZE_MIN = 0;
	private float FLAG_SIZE_MAX = 0;
	private float FLAG_BORDER_MIN = 0;
	private float FLAG_BORDER_MAX = 0;
	private int minZoomLevel = 0;
	private int maxZoomLevel = 0;
	private int curZoomLevel = 0;
	private float flagSize = FLAG_SIZE_MAX;
	private float flagBorder = FLAG_BORDER_MAX;

	public OPointsOverlay (Context context, List<OverlayItem> items) {
		// Long press returns false so it is not consumed; single taps go through
		// onSingleTapUpHelper below.
		super(context, items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                return true;
            }

            @Override
            public boolean onItemLongPress(final int index, final OverlayItem item) {
                return false;
            }
        });
		this.context = context;
        init();
	}
	
	/**
	 * Each zero check fills a max and min pair once, deriving the minimum from the maximum through
	 * Util.getFlagMinSize.
	 */
	private void init() {
		if (FLAG_SIZE_MAX == 0) { 
			FLAG_SIZE_MAX = context.getResources().getDimension(R.dimen.flag_size);
			FLAG_SIZE_MIN = Util.getFlagMinSize(context, FLAG_SIZE_MAX);
		}
		if (FLAG_BORDER_MAX == 0) {
			FLAG_BORDER_MAX = context.getResources().getDimension(R.dimen.flag_border);
			FLAG_BORDER_MIN = Util.getFlagMinSize(context, FLAG_BORDER_MAX);
		}
	}
	
	public void setMarkerTapHandler(Handler handler) {
	    onMarkerTapHandler = handler;
	}
	
	public void setItems(ArrayList<PointBean> items) {
		this.items = items;
		// populate rebuilds every OverlayItem through createItem, so the list must be stored
		// before it runs.
		this.populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		PointBean pointBean = this.items.get(i);
		GeoPoint geoPoint = new GeoPoint(pointBean.getLatitudeE6().intValue(), pointBean.getLongitudeE6().intValue());
		String title = pointBean.getTitle();
		String notes = Util.nvl(pointBean.getNotes());
		// flagSize and flagBorder are read when the item is built, so a zoom change reaches
		// markers only after populate runs again.
		Flag flag = new Flag(this.context, flagSize, flagBorder, pointBean.getMarkerColor(), Flag.ALPHA_SEMI, Flag.CENTER);
		OverlayItem item = new OverlayItem(title,notes,geoPoint);
        item.setMarker(flag.getDrawable());
        // The centred hotspot makes boundToHotspot put the middle of the flag on the geo point.
        item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
		return item;
	}
	
	@Override
	public int size() {
		return this.items == null ? 0 : this.items.size();
	}
	
	@Override
	public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
	    // The shadow pass is skipped; only the marker pass draws.
	    if (shadow) return;
	    super.draw(canvas, mapView, false);
	}
	
	@Override
	protected boolean onSingleTapUpHelper(int index, OverlayItem item, MapView mapView) {
	    // The message carries the PointBean at the tapped index; returning true marks the tap as
	    // handled.
	    Message msg = new Message();
        msg.obj = this.items.get(index);
        onMarkerTapHandler.sendMessage(msg);
        return true;
	}
	
	@Override
    public boolean onSnapToItem(final int x, final int y, final Point snapPoint, final IMapView mapView) {
        // Returning false turns off snapping to markers.
        return false;
    }
	
	/** 
	 * Places the marker bounds relative to the hotspot; NONE leaves them unshifted.
	 */
	@Override
	protected synchronized Drawable boundToHotspot(final Drawable pMarker, OverlayItem.HotspotPlace aHotspotPlace) {
	    final int markerWidth = pMarker.getIntrinsicWidth();
        final int markerHeight = pMarker.getIntrinsicHeight();

        mRect.set(0, 0, markerWidth, markerHeight);

        // A null place falls back to BOTTOM_CENTER, so the marker's bottom middle sits on the
        // point.
        if (aHotspotPlace == null) {
            aHotspotPlace = OverlayItem.HotspotPlace.BOTTOM_CENTER;
        }
        switch (aHotspotPlace) {
            case CENTER:
                // Example: a 40 by 30 marker gets bounds from (-20,-15) to (20,15); integer
                // division drops an odd half pixel.
                mRect.offset(-markerWidth / 2, -markerHeight / 2);
                break;

            case BOTTOM_CENTER:
                mRect.offset(-markerWidth / 2, -markerHeight);
                break;

            case TOP_CENTER:
                mRect.offset(-markerWidth / 2, 0);
                break;

            case RIGHT_CENTER:
                mRect.offset(-markerWidth, -markerHeight / 2);
                break;

            case LEFT_CENTER:
                mRect.offset(0, -markerHeight / 2);
                break;

            case UPPER_RIGHT_CORNER:
                mRect.offset(-markerWidth, 0);
                break;

            case LOWER_RIGHT_CORNER:
                mRect.offset(-markerWidth, -markerHeight);
                break;

            case UPPER_LEFT_CORNER:
                mRect.offset(0, 0);
                break;

            case LOWER_LEFT_CORNER:
                mRect.offset(0, -markerHeight);
                break;

            default:
                break;
        }
        pMarker.setBounds(mRect);
        return pMarker;
	}
	
	public void invalidate() {
		this.populate();
	}
	
	public void setMinZoomLevel(int zoomLevel) {
		this.minZoomLevel = zoomLevel;
	}
	
	public void setMaxZoomLevel(int zoomLevel) {
		this.maxZoomLevel = zoomLevel;
	}
	
	/**
	 * Callers must also call invalidate for markers to be redrawn at the new size.
	 */
	public void setCurZoomLevel(int zoomLevel) {
		this.curZoomLevel = zoomLevel;
		this.assignFlagSize();
	}
	
	private void assignFlagSize() {
		// At or below middle the minimum sizes hold; above it they rise linearly to the maximum at
		// maxZoomLevel. Example: min zoom 0 and max 18 give middle 9; with sizes 10 and 40, zoom
		// 12 gives 30/9*3+10 = 20 and zoom 18 gives 40.
		float middle = (maxZoomLevel-minZoomLevel)/2.0f;
		if (this.curZoomLevel <= middle) {
			flagSize = FLAG_SIZE_MIN;
			flagBorder = FLAG_BORDER_MIN;
		}
		else {
			flagSize = ((FLAG_SIZE_MAX - FLAG_SIZE_MIN) / (maxZoomLevel - middle)) * (this.curZoomLevel - middle) + FLAG_SIZE_MIN;
			flagBorder = ((FLAG_BORDER_MAX - FLAG_BORDER_MIN) / (maxZoomLevel - middle)) * (this.curZoomLevel - middle) + FLAG_BORDER_MIN;
			
		}
	}

}
