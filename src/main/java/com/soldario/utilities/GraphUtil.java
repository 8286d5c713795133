package com.soldario.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Drawing helpers of the satellite views (HistogramView). A box is given by its left, right, top
 * and bottom edges; text align 1 centres the text in its box, 2 puts it against the right edge
 * less the margin, any other value against the left edge plus the margin.
 */
public class GraphUtil {

	public static void drawRoundedRect(Canvas canvas, float left, float top, float right, float bottom, int borderColor, int fillColor,
			float borderWidth, float radius) {
		RectF rect = new RectF(left + borderWidth / 2, top + borderWidth / 2, right - borderWidth / 2, bottom - borderWidth / 2);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(fillColor);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(borderColor);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}

	public static void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, int color, float width) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(width);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public static void drawDottedLine(Canvas canvas, float x1, float y1, float x2, float y2, int color, float width) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(width);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] { 2 * width, 2 * width }, 0));
		// a path, since a dashed drawLine is drawn solid on some canvases
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		canvas.drawPath(path, paint);
	}

	public static void drawHeaderText(Canvas canvas, String text, float left, float right, float top, float bottom, int color, int align,
			float textSize) {
		drawHeaderText(canvas, text, left, right, top, bottom, color, align, textSize, null, 0);
	}

	public static void drawHeaderText(Canvas canvas, String text, float left, float right, float top, float bottom, int color, int align,
			float textSize, Typeface typeface) {
		drawHeaderText(canvas, text, left, right, top, bottom, color, align, textSize, typeface, 0);
	}

	public static void drawHeaderText(Canvas canvas, String text, float left, float right, float top, float bottom, int color, int align,
			float textSize, float margin) {
		drawHeaderText(canvas, text, left, right, top, bottom, color, align, textSize, null, margin);
	}

	private static void drawHeaderText(Canvas canvas, String text, float left, float right, float top, float bottom, int color, int align,
			float textSize, Typeface typeface, float margin) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		float x;
		if (align == 1) {
			paint.setTextAlign(Paint.Align.CENTER);
			x = (left + right) / 2;
		} else if (align == 2) {
			paint.setTextAlign(Paint.Align.RIGHT);
			x = right - margin;
		} else {
			paint.setTextAlign(Paint.Align.LEFT);
			x = left + margin;
		}
		// the baseline that centres the text height in the box
		float y = (top + bottom - paint.ascent() - paint.descent()) / 2;
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * A bar over the row from top to bottom, a fifth of the row height clear above and below.
	 */
	public static void drawSnrRect(Canvas canvas, float left, float right, float top, float bottom, int borderColor, int fillColor) {
		float gap = (bottom - top) / 5;
		Paint paint = new Paint();
		paint.setColor(fillColor);
		canvas.drawRect(left, top + gap, right, bottom - gap, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		canvas.drawRect(left, top + gap, right, bottom - gap, paint);
	}

	/**
	 * The bitmap as large as fits the box less the margins, half of each on either side, in its
	 * own proportions and centred.
	 */
	public static void drawBitmap(Canvas canvas, Bitmap bitmap, float left, float right, float top, float bottom, float marginX,
			float marginY) {
		float scale = Math.min((right - left - marginX) / bitmap.getWidth(), (bottom - top - marginY) / bitmap.getHeight());
		float width = bitmap.getWidth() * scale;
		float height = bitmap.getHeight() * scale;
		float x = (left + right - width) / 2;
		float y = (top + bottom - height) / 2;
		canvas.drawBitmap(bitmap, null, new RectF(x, y, x + width, y + height), null);
	}
}
