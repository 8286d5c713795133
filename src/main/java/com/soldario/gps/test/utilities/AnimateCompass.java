package com.soldario.gps.test.utilities;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class AnimateCompass 
{
	   private final static int DURATION = 500;
	   private float currentAzimuth = 0;
	   private ImageView arrowView = null;

	   public void setAzimuth(float toAzimuth)
	   {
		   // use a default duration
		   setAzimuth(toAzimuth, DURATION);
	   }
	   
	   /**
	    * Angles are negated so the arrow turns against the heading. The start is the last target,
	    * so calls chain without a jump. setArrowView must be called first.
	    */
	   public void setAzimuth(float toAzimuth, final int duration)
	   {
			// create a rotation animation (reverse gauge degree, since compass degree is different)
			RotateAnimation an = new RotateAnimation(-currentAzimuth, -toAzimuth, 
			       Animation.RELATIVE_TO_SELF, 0.5f, 
			       Animation.RELATIVE_TO_SELF,	0.5f);

			// set the current azimuth to the one we just animated to
			currentAzimuth = toAzimuth;

			// set the duration
			an.setDuration(duration);

			// run once and keep the final rotation after the animation ends
			an.setRepeatCount(0);
			an.setFillAfter(true);
	
			// Start the animation
			arrowView.startAnimation(an);
	   }

	   /**
	    * Rotates from the current azimuth to itself, re-applying the held rotation without visible
	    * motion.
	    */
	   public void refresh()
	   {
		   // refresh should force a redraw with the current azimuth
		   setAzimuth(currentAzimuth);
	   }
	   
	   public void setArrowView(ImageView pArrowImage)
	   {
		   arrowView = pArrowImage;
	   }
}
