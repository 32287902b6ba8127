package com.polites.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that zooms with two fingers and pans with one, drawing through its image matrix.
 * The image is fitted and centred when set, when the view's size changes and on {@link #reset()}.
 */
public class GestureImageView extends ImageView
{

	private final Matrix matrix = new Matrix();

	private final ScaleGestureDetector scaleDetector;

	private final GestureDetector gestureDetector;

	private float lastX;

	private float lastY;

	public GestureImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Without MATRIX scale type, setImageMatrix would have no effect on drawing.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		gestureDetector = new GestureDetector(context, new DoubleTapListener(this));
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		// Refits after super, so the new bitmap's size is used.
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change refits the image, dropping any zoom and pan.
		reset();
	}

	/**
	 * Shows the whole image, scaled to fit the view and centred in it.
	 */
	public void reset()
	{
		matrix.reset();
		Drawable drawable = getDrawable();
		// Before layout the size is 0, so the matrix stays identity until onSizeChanged.
		if (drawable != null && getWidth() > 0 && getHeight() > 0)
		{
			float imageWidth = drawable.getIntrinsicWidth();
			float imageHeight = drawable.getIntrinsicHeight();
			// A 800×600 image in a 400×400 view: min(0.5, 0.667) = 0.5, giving 400×300, offset (0,
			// 50).
			float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
			matrix.setScale(scale, scale);
			matrix.postTranslate((getWidth() - imageWidth * scale) / 2f, (getHeight() - imageHeight * scale) / 2f);
		}
		// The matrix is changed in place, so each change is followed by setImageMatrix.
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Both detectors see every event, before this view handles it.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				// One finger pans; while two fingers scale, only the last position is followed.
				if (event.getPointerCount() == 1 && !scaleDetector.isInProgress())
				{
					// postTranslate moves in view pixels, so panning follows the finger at any
					// zoom.
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					setImageMatrix(matrix);
				}
				lastX = event.getX();
				lastY = event.getY();
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Panning goes on from the finger that stays, so the image does not jump.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(remaining);
				lastY = event.getY(remaining);
				break;
		}

		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Scales the image about the point between the fingers.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			float factor = detector.getScaleFactor();
			// No lower or upper zoom bound is applied.
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			setImageMatrix(matrix);
			// Returning true makes the next factor relative to this event, so factors do not
			// compound.
			return true;
		}

	}

}
