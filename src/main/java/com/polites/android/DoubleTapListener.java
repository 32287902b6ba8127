/*
 * Handles double taps from a GestureDetector by resetting the GestureImageView given at
 * construction.
 */
package com.polites.android;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener
{

	private GestureImageView image;
	
	public DoubleTapListener(GestureImageView image)
	{
		this.image = image;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		image.reset();
		
		// Returning true reports the double tap as consumed.
		return true;
	}
	
}
