package com.soldario.gps.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.db.beans.DistanceBean;
import com.soldario.gps.test.utilities.Util;

import java.util.List;

/**
 * What ODistanceOverlay and GDistanceOverlay share: the distances of a new path point, and the
 * drawing of the path, its distance labels and the segment from the last point to the crosshair,
 * from points each map family has already turned into pixels.
 */
class DistancePainter {
	private Context context;
	private Paint pathPaint, crosshairPaint, stickPaint, boxPaint, textPaint;
	private float stickHeight, boxPadding;

	DistancePainter(Context context) {
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		pathPaint = newPaint(Prefs.PATH_DISTANCE_BOX_COLOR, Paint.Style.STROKE, 3 * density);
		crosshairPaint = newPaint(Prefs.PATH_DISTANCE_BOX_COLOR, Paint.Style.STROKE, 2 * density);
		crosshairPaint.setPathEffect(new DashPathEffect(new float[] {6 * density, 4 * density}, 0));
		stickPaint = newPaint(Prefs.PATH_DISTANCE_STICK_COLOR, Paint.Style.STROKE, 2 * density);
		boxPaint = newPaint(Prefs.PATH_DISTANCE_BOX_COLOR, Paint.Style.FILL, 0);
		textPaint = newPaint(Prefs.PATH_DISTANCE_TEXT_COLOR, Paint.Style.FILL, 0);
		textPaint.setTextSize(Util.sp2px(context, 12));
		stickHeight = 16 * density;
		boxPadding = 3 * density;
	}

	private static Paint newPaint(int color, Paint.Style style, float strokeWidth) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(style);
		paint.setStrokeWidth(strokeWidth);
		return paint;
	}

	/**
	 * The new point's distance from the last point of the list and from the first one; the first
	 * point of a path has 0 for both.
	 */
	static DistanceBean newDistance(List<DistanceBean> elencoDistance, int latitudeE6, int longitudeE6) {
		DistanceBean distance = new DistanceBean();
		distance.setLatitudeE6(latitudeE6);
		distance.setLongitudeE6(longitudeE6);
		distance.setDistanceFromPrev(0f);
		distance.setDistanceFromStart(0f);
		if (!elencoDistance.isEmpty()) {
			DistanceBean prev = elencoDistance.get(elencoDistance.size() - 1);
			float[] results = new float[1];
			Location.distanceBetween(prev.getLatitudeE6() / 1E6, prev.getLongitudeE6() / 1E6, latitudeE6 / 1E6, longitudeE6 / 1E6, results);
			distance.setDistanceFromPrev(results[0]);
			distance.setDistanceFromStart(prev.getDistanceFromStart() + results[0]);
		}
		return distance;
	}

	/**
	 * points holds the pixels of elencoDistance, crosshair those of the crosshair or null. Labels
	 * are turned by degree around their point, which keeps them upright on a map turned by -degree.
	 */
	void draw(Canvas canvas, List<DistanceBean> elencoDistance, Point[] points, Point crosshair, float degree) {
		if (points.length == 0) {
			return;
		}
		Point last = points[points.length - 1];
		if (crosshair != null) {
			canvas.drawLine(last.x, last.y, crosshair.x, crosshair.y, crosshairPaint);
		}
		for (int i = 1; i < points.length; i++) {
			canvas.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, pathPaint);
		}
		for (int i = 0; i < points.length; i++) {
			Float fromStart = elencoDistance.get(i).getDistanceFromStart();
			String label = Util.formatDistance(context, fromStart) + " " + Util.getDistanceUM(context, fromStart);
			float x = points[i].x, y = points[i].y - stickHeight;
			canvas.save();
			canvas.rotate(degree, points[i].x, points[i].y);
			canvas.drawLine(points[i].x, points[i].y, x, y, stickPaint);
			canvas.drawRect(x, y - textPaint.getTextSize() - 2 * boxPadding, x + textPaint.measureText(label) + 2 * boxPadding, y, boxPaint);
			canvas.drawText(label, x + boxPadding, y - boxPadding - textPaint.descent(), textPaint);
			canvas.restore();
		}
	}
}
