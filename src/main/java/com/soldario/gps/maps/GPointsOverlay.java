/*
 * Shows PointBean records on a MapView as flag markers whose size follows the zoom level. setItems
 * hands over the points and populates, so the base class calls size and createItem to build one
 * flag per point from the current flagSize and flagBorder. setCurZoomLevel recomputes those sizes
 * from the zoom range set before it, and invalidate rebuilds the flags with them. A tap posts the
 * point to the tap handler.
 */
package com.soldario.gps.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.soldario.gps.test.db.beans.PointBean;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.Util;
import com.soldario.gps.views.Flag;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Gestisce la visualizzazione dei marcatori.
 */
public class GPointsOverlay extends ItemizedOverlay<OverlayItem> {
	private List<PointBean> items;
	private Context context;
	private Handler onMarkerTapHandler;
	/**
	 * Flag size limits in pixels. A value of 0 marks them as not yet read; init fills them once
	 * from dimension resources and derives each minimum from its maximum.
	 */
	private float FLAG_SIZE_MIN = 0f;
	private float FLAG_SIZE_MAX = 0f;
	private float FLAG_BORDER_MIN = 0f;
	private float FLAG_BORDER_MAX = 0f;
	private int minZoomLevel = 0;
	private int maxZoomLevel = 0;
	private int curZoomLevel = 0;
	private float flagSize = FLAG_SIZE_MAX;
	private float flagBorder = FLAG_BORDER_MAX;

	public GPointsOverlay(Context context, Drawable defaultMarker) {
		super(boundCenter(defaultMarker));
		this.context = context;
		this.init();
	}
	
	private void init() {
		if (FLAG_SIZE_MAX == 0f) {
			FLAG_SIZE_MAX = context.getResources().getDimension(R.dimen.flag_size);
			FLAG_SIZE_MIN = Util.getFlagMinSize(context, FLAG_SIZE_MAX);
		}
		if (FLAG_BORDER_MAX == 0f) {
			FLAG_BORDER_MAX = context.getResources().getDimension(R.dimen.flag_border);
			FLAG_BORDER_MIN = Util.getFlagMinSize(context, FLAG_BORDER_MAX);
		}
	}
	
	public void setMarkerTapHandler(Handler handler) {
		onMarkerTapHandler = handler;
	}
	
	/**
	 * Keeps the list itself and populates at once, so size and createItem read it. No item can be
	 * built before this call.
	 */
	public void setItems(ArrayList<PointBean> items) {
		this.items = items;
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		PointBean point = items.get(i);
		GeoPoint p = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		String title = point.getTitle();
		String desc = Util.nvl(point.getNotes());
		// The flag uses the sizes current at populate time, so a zoom change shows only after
		// invalidate.
		Flag f = new Flag(context, flagSize, flagBorder, point.getMarkerColor(), 
				Flag.ALPHA_SEMI, Flag.CENTER);
		OverlayItem item = new OverlayItem(p, title, desc);
		
		item.setMarker(boundCenter(f.getDrawable()));
		return item;
	}

	public int size() {
		return items.size();
	}

	/**
	 * The tapped point goes out as the message object, so the tap handler must be set first.
	 * Returning false leaves the tap unconsumed.
	 */
	@Override
	protected boolean onTap(int i) {
		Message msg = new Message();
		msg.obj = items.get(i);
		onMarkerTapHandler.sendMessage(msg);
		return false;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if(!shadow) {
			super.draw(canvas, mapView, false);
		}
	}
	
	public void invalidate() {
		populate();
	}
	
	public void setMinZoomLevel(int minZoomLevel) {
		this.minZoomLevel = minZoomLevel;
	}
	
	public void setMaxZoomLevel(int maxZoomLevel) {
		this.maxZoomLevel = maxZoomLevel;
	}
	
	public void setCurZoomLevel(int curZoomLevel) {
		this.curZoomLevel = curZoomLevel;
		
		// Example with zoom range 5 to 21: zoomNeutral is 8, so level 8 or lower keeps the
		// minimum, and level 21 gives (MAX - MIN) / 13 * 13 + MIN, the maximum.
		float zoomNeutral = (maxZoomLevel - minZoomLevel) / 2f;
		
		// Below the neutral zoom flags keep their minimum size, above it they grow linearly
		if(curZoomLevel <= zoomNeutral) {
			flagSize = FLAG_SIZE_MIN;
			flagBorder = FLAG_BORDER_MIN;
		} else {
			flagSize = (((FLAG_SIZE_MAX - FLAG_SIZE_MIN) / (maxZoomLevel - zoomNeutral)) 
					* (curZoomLevel - zoomNeutral)) + FLAG_SIZE_MIN;
			flagBorder = (((FLAG_BORDER_MAX - FLAG_BORDER_MIN) / (maxZoomLevel - zoomNeutral)) 
					* (curZoomLevel - zoomNeutral)) + FLAG_BORDER_MIN;
		}
	}
}
