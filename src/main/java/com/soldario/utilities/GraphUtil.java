package com.soldario.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

/**
 * Drawing helpers of the satellite views (HistogramView).
 */
public class GraphUtil {

	public static void drawRoundedRect(Canvas canvas, float left, float top, float right, float bottom, int borderColor, int fillColor,
			float borderWidth, float radius) {
	}

	public static void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, int color, float width) {
	}

	public static void drawDottedLine(Canvas canvas, float x1, float y1, float x2, float y2, int color, float width) {
	}

	public static void drawHeaderText(Canvas canvas, String text, float left, float right, float top, float bottom, int color, int align,
			float textSize) {
	}

	public static void drawHeaderText(Canvas canvas, String text, float left, float right, float top, float bottom, int color, int align,
			float textSize, Typeface typeface) {
	}

	public static void drawHeaderText(Canvas canvas, String text, float left, float right, float top, float bottom, int color, int align,
			float textSize, float margin) {
	}

	public static void drawSnrRect(Canvas canvas, float left, float right, float top, float bottom, int borderColor, int fillColor) {
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, float left, float right, float top, float bottom, float marginX,
			float marginY) {
	}
}
