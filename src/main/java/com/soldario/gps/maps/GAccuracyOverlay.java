/*
 * Draws a GPS fix marker on a Google map: a dot coloured by GPS level, plus a translucent accuracy
 * circle when that circle would show outside the dot. setPoint only stores the point, accuracy and
 * level. Each non-shadow draw picks three colours from gpsLevel and turns the point and the
 * accuracy radius into pixels through the MapView's projection. It then paints the optional circle
 * and then the dot. The dot size and border width come from dimension resources and are kept in
 * static fields that every instance shares.
 */
package com.soldario.gps.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.soldario.gps.test.pro.R;
import com.soldario.service.GpsService;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Accuracy circle at the current fix on a Google map, coloured by GPS level. The drawing is the
 * one of OAccuracyOverlay.
 */
public class GAccuracyOverlay extends Overlay {
	/**
	 * Static like those of OAccuracyOverlay: filled by the first instance.
	 */
	private static float ACCURACY_SIZE = 0f;
	private static float ACCURACY_BORDER = 0f;
	/**
	 * Null until the first setPoint; while it is null, draw paints nothing.
	 */
	private GeoPoint sourcePoint;
	private float accuracy;
	private int gpsLevel;

	private Context context;

	public GAccuracyOverlay(Context context) {
		this.context = context;
		// 0f stands for "not read yet", so only a constructor that still sees 0f loads the
		// resource.
		if (ACCURACY_SIZE == 0f) {
			ACCURACY_SIZE = context.getResources().getDimension(R.dimen.accuracy_size);
		}
		if (ACCURACY_BORDER == 0f) {
			ACCURACY_BORDER = context.getResources().getDimension(R.dimen.accuracy_border);
		}
	}

	/**
	 * Nothing is invalidated here, so the new values appear on the next redraw of the map.
	 */
	public void setPoint(GeoPoint point, float accuracy, int gpsLevel) {
		sourcePoint = point;
		this.accuracy = accuracy;
		this.gpsLevel = gpsLevel;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is skipped, so the marker is painted once per frame.
		if (sourcePoint != null && !shadow) {

			// The Off colors are the default and are also used for any other level.
			int colorFillType = context.getResources().getColor(R.color.accuracyOffChiaro);
			int colorCircBord = context.getResources().getColor(R.color.accuracyOffScuro);
			int colorCircFill = context.getResources().getColor(R.color.accuracyOffTrasp);

			// Each case replaces the light (Chiaro), dark (Scuro) and translucent (Trasp) colour
			// as one set, so all three always come from the same level.
			switch(gpsLevel)
			{
			// GPS_LEVEL_OFF clears the stored accuracy, as in OAccuracyOverlay.
			case GpsService.GPS_LEVEL_OFF:
				// no accuracy circle
				accuracy = 0f;
				break;

			case GpsService.GPS_LEVEL_ON:
				colorFillType = context.getResources().getColor(R.color.accuracyOnChiaro);
				colorCircBord = context.getResources().getColor(R.color.accuracyOnScuro);
				colorCircFill = context.getResources().getColor(R.color.accuracyOnTrasp);
				break;

			case GpsService.GPS_LEVEL_WAIT:
				colorFillType = context.getResources().getColor(R.color.accuracyWaitChiaro);
				colorCircBord = context.getResources().getColor(R.color.accuracyWaitScuro);
				colorCircFill = context.getResources().getColor(R.color.accuracyWaitTrasp);
				break;

			case GpsService.GPS_LEVEL_AGPS:
				colorFillType = context.getResources().getColor(R.color.accuracyAgpsChiaro);
				colorCircBord = context.getResources().getColor(R.color.accuracyAgpsScuro);
				colorCircFill = context.getResources().getColor(R.color.accuracyAgpsTrasp);
				break;
			}

			Projection projection = mapView.getProjection();
			Point center = new Point();
			// The radius is scaled with the projection's equator metres-to-pixels factor at the
			// current zoom. An accuracy of 0 gives 0 pixels, so no circle is drawn.
			float accuracyInPixels = projection.metersToEquatorPixels(accuracy);
			projection.toPixels(sourcePoint, center);

			// One Paint serves both circles and the dot, so each part sets every attribute it
			// needs.
			Paint acc = new Paint();

			// Accuracy
			if ((accuracy > 0) && (accuracyInPixels > ACCURACY_SIZE)) {
				// The outline is stroked in the light colour first, then the translucent fill
				// covers the same radius.
				acc.setAntiAlias(true);
				acc.setStrokeWidth(ACCURACY_BORDER);

				acc.setColor(colorFillType);
				acc.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(center.x, center.y, accuracyInPixels, acc);

				acc.setColor(colorCircFill);
				acc.setStyle(Paint.Style.FILL);
				canvas.drawCircle(center.x, center.y, accuracyInPixels, acc);
			}

			// Point
			acc.setAntiAlias(true);
			// Set again because the accuracy block may have been skipped, which would leave the
			// Paint at its defaults.
			acc.setStrokeWidth(ACCURACY_BORDER);
			acc.setColor(colorCircBord);
			acc.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(center.x, center.y, ACCURACY_SIZE, acc);

			acc.setColor(Color.WHITE);
			// This stroke is inset by one border width, so it sits right inside the dark ring.
			// With size 10 and border 2, the dark ring spans radii 9 to 11 and this white stroke
			// spans 7 to 9.
			canvas.drawCircle(center.x, center.y, ACCURACY_SIZE - ACCURACY_BORDER, acc);

			acc.setColor(colorFillType);
			acc.setStyle(Paint.Style.FILL);
			// The fill reaches radius size − border and hides the inner half of the white stroke.
			// With size 10 and border 2, the fill covers 0 to 8, leaving a white band from 8 to 9.
			canvas.drawCircle(center.x, center.y, ACCURACY_SIZE - ACCURACY_BORDER, acc);
		}
	}
}
