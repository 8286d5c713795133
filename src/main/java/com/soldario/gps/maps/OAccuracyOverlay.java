/*
 * Draws the current position as a small ringed dot, with a filled circle around it whose radius is
 * the accuracy in metres and whose colours follow the GPS level. setPoint stores position,
 * accuracy and level, and each non-shadow draw reads them, picks the level's colours, projects
 * point and radius to screen pixels and paints. Nothing is drawn until setPoint has given a point.
 */
package com.soldario.gps.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.soldario.gps.test.pro.R;
import com.soldario.service.GpsService;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Gestisce la visualizzazione del cerchio di accuratezza.
 * 
 */
public class OAccuracyOverlay extends Overlay {
	/**
	 * Static, so the dot radius and ring width are read from resources once and shared by every
	 * instance. A value of 0 means not read yet.
	 */
	private static float ACCURACY_SIZE = 0f;
	private static float ACCURACY_BORDER = 0f;
	private GeoPoint sourcePoint;
	private float accuracy;
	private int gpsLevel;

	private Context context;

	public OAccuracyOverlay(Context context) {
		super(context);
		this.context = context;
		if (ACCURACY_SIZE == 0f) {
			ACCURACY_SIZE = context.getResources().getDimension(R.dimen.accuracy_size);
		}
		if (ACCURACY_BORDER == 0f) {
			ACCURACY_BORDER = context.getResources().getDimension(R.dimen.accuracy_border);
		}
	}

	/**
	 * The values are only stored and take effect on the next draw.
	 */
	public void setPoint(GeoPoint p, float acc, int level) {
		sourcePoint = p;
		accuracy = acc;
		gpsLevel = level;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// osmdroid calls draw for the shadow pass too; drawing only once keeps the fill as light as
		// its colour.
		if (sourcePoint != null && !shadow) {

			// The Off colors are the default and are also used for any other level.
			int colorFillType = context.getResources().getColor(R.color.accuracyOffChiaro);
			int colorCircBord = context.getResources().getColor(R.color.accuracyOffScuro);
			int colorCircFill = context.getResources().getColor(R.color.accuracyOffTrasp);
			
			switch(gpsLevel)
			{
			// GPS_LEVEL_OFF clears the stored accuracy, which stays 0 until the next setPoint, so only
			// the point is drawn.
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

			MapView.Projection projection = mapView.getProjection();
			Point center = new Point();
			// Converts the metres with the map's equator scale at the current zoom.
			float accuracyInPixels = projection.metersToEquatorPixels(accuracy);
			projection.toPixels(sourcePoint, center);

			Paint acc = new Paint();

			// Accuracy
			if ((accuracy > 0) && (accuracyInPixels > ACCURACY_SIZE)) {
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
			acc.setStrokeWidth(ACCURACY_BORDER);
			acc.setColor(colorCircBord);
			acc.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(center.x, center.y, ACCURACY_SIZE, acc);

			acc.setColor(Color.WHITE);
			canvas.drawCircle(center.x, center.y, ACCURACY_SIZE - ACCURACY_BORDER, acc);

			acc.setColor(colorFillType);
			acc.setStyle(Paint.Style.FILL);
			canvas.drawCircle(center.x, center.y, ACCURACY_SIZE - ACCURACY_BORDER, acc);
		}
	}
}
