package com.soldario.gps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.soldario.gps.test.utilities.Util;

public class Flag 
{
	public static final int ALPHA_TRANS = 0;
	public static final int ALPHA_SOLID = 255;
	public static final int ALPHA_SEMI  = 128;

	public static final int CENTER    = 0;
	public static final int NO_CENTER = 1;

	public static final int SYM_NONE = 0;
	public static final int SYM_PLUS = 1;
	
	private Context context;
	private int color;
	private int alpha;
	private int showCenter;
	private float size;
	private float border;
	
	public Flag(Context context, 
			float size,
			float border,
			int   color, 
			int   alpha,
			int   showCenter)
	{
		this.context    = context;
		this.color      = color;
		this.alpha      = alpha;
		this.showCenter = showCenter;
		this.size       = size;
		this.border     = border;
	}
	

    public Drawable getDrawable()
    {
    	// Every call renders a new bitmap.
    	return new BitmapDrawable(context.getResources(), createPin(size, border, color, alpha, showCenter));
    }

	public ImageView getImageView()
	{
		ImageView image = new ImageView(context);
		image.setImageDrawable(new BitmapDrawable(context.getResources(), createPin(size, border, color, alpha, showCenter)));
		return image;
	}
    
	/**
	 * Create a bitmap with the requested flag
	 * @param size       size of the flag bounderies
	 * @param border     border size in pixels
	 * @param color      Color to use
	 * @param alpha      alpha of the filled circle
	 * @param showCenter CENTER to draw the center plus sign
	 * @return           flag on bitmap
	 */
	private Bitmap createPin(float size, float border, int color, int alpha, int showCenter)
	{
		float x, y;
		// create the square bitmap
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
    	Bitmap  bitmap   = Bitmap.createBitmap((int)size, (int) size, conf);
    	Canvas  canvas   = new Canvas(bitmap);
    	Paint   paint    = new Paint();
    
    	 // calculate coordinates
    	x                = size/2;
    	y                = x;
    	float radius     = x - 2;
    	
    	paint.setAntiAlias(true);

    	// draw outer black circle
    	radius -= border / 2;
   		paint.setStrokeWidth(border);
    	paint.setStyle(Paint.Style.STROKE);
   		paint.setColor(Color.BLACK);
   		canvas.drawCircle(x, y, radius, paint);
   		
    	// draw circle border
    	radius -= border;
   		paint.setStrokeWidth(border);
    	paint.setStyle(Paint.Style.STROKE);
   		paint.setColor(Color.WHITE);
   		canvas.drawCircle(x, y, radius, paint);
    	
    	// draw filled circle
    	radius -= border;
    	// The stroke width is still border, so the fill reaches border/2 past radius and exactly
    	// meets the inner edge of the white ring.
    	paint.setStyle(Paint.Style.FILL_AND_STROKE);
   		// Alpha applies only to the filled circle; both rings stay opaque.
   		paint.setColor(Util.changeAlpha(color, alpha));
   		canvas.drawCircle(x, y, radius, paint);
    	
   		// draw center plus sign
		if (showCenter == CENTER)
		{
			// Each arm reaches size/7.5 from the centre; size 75 gives a plus 20 px across.
			float armLength = size / 7.5f;

			// horizontal + vertical
			border = border / 4;
			paint.setStrokeWidth(border);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawLine(x - armLength, y, x + armLength, y, paint);
			canvas.drawLine(x, y - armLength, x, y + armLength, paint);
		}

    	return bitmap;
	}
}
