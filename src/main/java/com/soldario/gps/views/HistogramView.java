/*
 * Draws a satellite signal table as a custom view: a header row of glyphs in a bundled font, then
 * one row per satellite with its number and flag image, a signal bar coloured by strength, a
 * used-in-fix mark, azimuth and elevation. onMeasure derives every size, column start and the row
 * height from the measured width and height. dispatchDraw then paints the table from those fields,
 * so drawing depends on a prior measure. setSatellites swaps the list and asks for a redraw, and
 * the list is read again at each draw.
 */
package com.soldario.gps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.soldario.gps.test.pro.R;
import com.soldario.utilities.GraphUtil;

import java.util.List;

public class HistogramView extends View
{
	/**
	 * Translucent black fill behind the whole table, drawn inside a white rounded border.
	 */
	private final static int  BG_COLOR      = Color.argb(128, 0, 0, 0);
    /**
     * Picked by the tens digit of the SNR in the drawing loop, only for satellites used in the
     * fix.
     */
    private final static int  COLOR_0       = Color.rgb(255,   0,   0); // < 10
    private final static int  COLOR_1       = Color.rgb(255, 128,   0); // 10 - 19
    private final static int  COLOR_2       = Color.rgb(255, 255,   0); // 20 - 29
    private final static int  COLOR_3       = Color.rgb(192, 255,   0); // 30 - 39
    private final static int  COLOR_4       = Color.rgb(  0, 255,   0); // >= 40

    /**
     * The single-letter glyph strings below are drawn with the typeface loaded from this asset.
     */
    private static final String GPS_FONT         = "fonts/gps_test.ttf";
    private final static String GLYPH_AZIMUTH    = "A";
	private final static String GLYPH_ELEVATION  = "E";
	private final static String GLYPH_GPS_SAT    = "G";
	private final static String GLYPH_NOT_USED   = "N";
	private final static String GLYPH_SIGNAL     = "S";
	private final static String GLYPH_USED       = "O";
	
	/**
	 * These upper-case fields are not constants: onMeasure overwrites them from the measured
	 * width, so the initial values hold only until the first measure.
	 */
	private int CORNER_RADIUS = 20;
	private int DIM_ELEVATION;
	private int DIM_AZIMUTH;
	private int DIM_USED;
	private int DIM_SATELLITE;
	private int DIM_SNR;
	private int DIM_SNR_TXT;
	private int DIM_SNR_BAR;	
	private int PRN_BORDER = 40;
	
	/**
	 * Filled by onMeasure and read by disegnaIstogramma for every line, header and row it draws.
	 */
	private float rowHeight;
	private int startSatText;
	private int startSnr;
	private int startSnrText;
	private int startUsed;
	private int startAzimuth;
	private int startElevation;
	
	/**
	 * While null, only the header and the empty grid are drawn.
	 */
	private List<GpsSatellite> satellites = null;
	
	// dimensioni
	private int width;
	private int height;
	
	// flag disegno / calcolo bounderies
	private int MIN_NBR_SAT = 12;
	/**
	 * Number of table rows below the header, never less than MIN_NBR_SAT.
	 */
	private int nbrSat;
	
	private Typeface typeface;

	private Bitmap satelliteUs;

	private Bitmap satelliteRu;

	private float HEAD_SIZE = 48;
	private float TEXT_SIZE = 32;


	public HistogramView(Context context)
	{
		super(context);
		
		// A view built in code asks for wrap-content size, and onMeasure then takes the spec sizes
		// as given.
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		init(context);
	}
	
	public HistogramView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Shared by both constructors; the typeface and both satellite bitmaps are loaded once here so
     * each draw reuses them.
     */
    private void init(Context context)
    {
    	// Load gps typeface
    	typeface = Typeface.createFromAsset(context.getAssets(), GPS_FONT);
    	
    	// Load satellite images
		satelliteUs = BitmapFactory.decodeResource(context.getResources(), R.drawable.satellite_us);
		satelliteRu = BitmapFactory.decodeResource(context.getResources(), R.drawable.satellite_ru);
    }
    
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
		width  = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		
		// reset variables of the right size of the screen
		CORNER_RADIUS   = width * 20 / 480;
		// All sizes scale from a 480-pixel-wide layout. At width 480, PRN_BORDER is 30, the
		// satellite column 75, used 30, azimuth 60 and elevation 45, so the signal column gets the
		// remaining 270: 240 for the bar and 30 for its number.
		PRN_BORDER      = width * 30 / 480;
		HEAD_SIZE       = width * 30 / 480;
		TEXT_SIZE       = width * 20 / 480;
		DIM_SATELLITE   = PRN_BORDER * 5 / 2;
		DIM_USED        = PRN_BORDER;
		DIM_AZIMUTH     = PRN_BORDER * 2;
		DIM_ELEVATION   = PRN_BORDER * 3 / 2;
		DIM_SNR         = width - DIM_SATELLITE - DIM_USED - DIM_AZIMUTH - DIM_ELEVATION;
		DIM_SNR_TXT     = PRN_BORDER;
		DIM_SNR_BAR     = DIM_SNR - DIM_SNR_TXT;
		
		// Keeping at least 12 rows stops a short list from stretching each row over the full
		// height.
		nbrSat       = (satellites == null ? 0 : satellites.size());
		nbrSat       = (nbrSat < MIN_NBR_SAT ? MIN_NBR_SAT : nbrSat);
		
		// Columns run left to right as satellite, signal, used, azimuth, elevation, and the
		// right-hand starts are measured back from the width. At width 480 these give 75, 315,
		// 345, 375 and 435.
		startSatText  = DIM_SATELLITE / 2;
		startSnr      = DIM_SATELLITE;
		startSnrText  = startSnr + DIM_SNR_BAR;
		startUsed     = width - DIM_ELEVATION - DIM_AZIMUTH - DIM_USED;
		startAzimuth  = width - DIM_ELEVATION - DIM_AZIMUTH;
		startElevation= width - DIM_ELEVATION;
		
    	// One extra row holds the header. With height 650 and twelve or fewer satellites, 650 / 13
    	// gives 50-pixel rows.
    	rowHeight = height / (float)(nbrSat + 1);

    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    protected void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);
    }
    
    protected void dispatchDraw(Canvas canvas)
    {
    	// The table is painted before child views, so any children appear on top of it.
    	disegnaIstogramma(canvas);    	
		super.dispatchDraw(canvas);
    }

	private void disegnaIstogramma(Canvas canvas)
	{
		// markes rounded rect background
		GraphUtil.drawRoundedRect(canvas, 0, 0, width, height, Color.WHITE, BG_COLOR, 2, CORNER_RADIUS);
		
		// Header lines
		GraphUtil.drawLine(canvas, startSnr,   0, startSnr,   height, Color.WHITE, 1);
		GraphUtil.drawLine(canvas, startUsed,  0, startUsed,  height, Color.WHITE, 1);
		GraphUtil.drawLine(canvas, startAzimuth, 0, startAzimuth, height, Color.WHITE, 1);
		GraphUtil.drawLine(canvas, startElevation,   0, startElevation,   height, Color.WHITE, 1);
		
		// Header orizontal Lines
		for (int idx = 1; idx < nbrSat + 1; idx++)
		{
			// Only the line under the header is solid; the lines between satellite rows are
			// dotted.
			float y = rowHeight * idx;
			if (idx == 1)
			    GraphUtil.drawLine(       canvas, 0, y, width, y, Color.WHITE, 1);
			else
			    GraphUtil.drawDottedLine( canvas, 0, y, width, y, Color.WHITE, 1);
		}
		
		// Header Testo
		GraphUtil.drawHeaderText(canvas, GLYPH_GPS_SAT,   0,           startSnr,       0, rowHeight, Color.YELLOW, 1, HEAD_SIZE, typeface);
		GraphUtil.drawHeaderText(canvas, GLYPH_SIGNAL,    startSnr,    startUsed,      0, rowHeight, Color.YELLOW, 1, HEAD_SIZE, typeface);
		GraphUtil.drawHeaderText(canvas, GLYPH_USED,      startUsed,   startAzimuth,   0, rowHeight, Color.YELLOW, 1, HEAD_SIZE, typeface);
		GraphUtil.drawHeaderText(canvas, GLYPH_AZIMUTH,   startAzimuth, startElevation,0, rowHeight, Color.YELLOW, 1, HEAD_SIZE, typeface);
		GraphUtil.drawHeaderText(canvas, GLYPH_ELEVATION, startElevation, width,       0, rowHeight, Color.YELLOW, 1, HEAD_SIZE, typeface);

		// draw bars rect 
		if (satellites == null)
			return;

		// count is incremented before drawing, so the first satellite lands in row 1 and row 0
		// stays the header.
		int count = 0;
		for (GpsSatellite oSatellite : satellites)
		{
			// prendo i dati aggiornati del satellite
			float azimuth   = oSatellite.getAzimuth();
			float elevation = oSatellite.getElevation();
			float snr       = oSatellite.getSnr();
			int   prn       = oSatellite.getPrn();
			boolean used    = oSatellite.usedInFix();

			// Unused satellites stay light grey. Used ones take the SNR tens digit: 27.5 gives 2,
			// so COLOR_2, and 40 or more falls to the default COLOR_4.
			int color = Color.LTGRAY;
			if (used)
			{
				int iColor = (int)snr / 10;
				switch(iColor)
				{
					case 0: color = COLOR_0; break; // rosso
					case 1: color = COLOR_1; break; // arancio
					case 2: color = COLOR_2; break; // giallo
					case 3: color = COLOR_3; break; // giallo-verde
					default: color = COLOR_4;       // verde
				}
			}
			
			count++;
			int colorUsed = (used ? Color.GREEN : Color.RED);

			// Calcolo Stringhe
			String sPrn       = prn + "";
			String sSnr       = (int)snr + "";
			String sUsed      = (used ? GLYPH_USED : GLYPH_NOT_USED);
			String sAzim      = (int)azimuth + "°";
			String sElev      = (int)elevation + "°";
			
			// The bar is proportional to SNR on a 0–100 scale: with a 240-pixel bar, an SNR of 45
			// draws 108 pixels.
			int    barWidth   = (int)(DIM_SNR_BAR * snr / 100f);
			
			GraphUtil.drawHeaderText(canvas, sPrn, startSatText, startSnr, rowHeight * count, rowHeight * (count + 1), Color.WHITE, 1, TEXT_SIZE);
			GraphUtil.drawHeaderText(canvas, sUsed,startUsed, startAzimuth, rowHeight * count, rowHeight * (count + 1),colorUsed, 1, TEXT_SIZE, typeface);
			GraphUtil.drawHeaderText(canvas, sAzim,startAzimuth, startElevation, rowHeight * count, rowHeight * (count + 1),Color.WHITE, 1, TEXT_SIZE);
			GraphUtil.drawHeaderText(canvas, sElev,startElevation, width, rowHeight * count, rowHeight * (count + 1),Color.WHITE, 1, TEXT_SIZE);
			GraphUtil.drawSnrRect(canvas, startSnr, startSnr + barWidth, rowHeight * count, rowHeight * (count + 1),Color.WHITE, color);
			// The SNR number sits in its own slot right of the bar area, between startSnrText and
			// startUsed.
			GraphUtil.drawHeaderText(canvas, sSnr, startSnrText, startUsed, rowHeight * count, rowHeight * (count + 1), Color.WHITE, 2, TEXT_SIZE, PRN_BORDER / 5f);
			
			// PRN above 64: GLONASS satellite
			if (prn > 64)
			{
				GraphUtil.drawBitmap(canvas, satelliteRu, 0, startSatText, rowHeight * count, rowHeight * (count + 1), 10f, 5f);
			}
			else
			{
				GraphUtil.drawBitmap(canvas, satelliteUs, 0, startSatText, rowHeight * count, rowHeight * (count + 1), 10f, 5f);
			}
		}
	}


	// satellites
	public void setSatellites(List<GpsSatellite> satellites)
	{
        // Only a redraw is requested; nbrSat and rowHeight are recomputed in onMeasure, so the new
        // list is drawn with the previous row layout until the next measure.
        this.satellites = satellites;
		invalidate();
	}
	
}
