/*
 * A BitmapDrawable that tiles its bitmap across the whole canvas, starting at the top-left corner,
 * instead of drawing it once. It reports no minimum size, so the bitmap's dimensions never force
 * its view to grow. Every constructor simply passes its arguments to BitmapDrawable.
 */
package cz.valvatec.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

import java.io.InputStream;

/**
 * The bitmap image will be repeated on canvas
 * 
 * 
 */
public class BackgroundDrawable extends BitmapDrawable {

	public BackgroundDrawable() {
		super();
	}

	public BackgroundDrawable(Bitmap bitmap) {
		super(bitmap);
	}

	public BackgroundDrawable(InputStream is) {
		super(is);
	}

	public BackgroundDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public BackgroundDrawable(Resources res, InputStream is) {
		super(res, is);
	}

	public BackgroundDrawable(Resources res, String filepath) {
		super(res, filepath);
	}

	public BackgroundDrawable(Resources res) {
		super(res);
	}

	public BackgroundDrawable(String filepath) {
		super(filepath);
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap b = getBitmap();
		// Tile counts are rounded up by one so the last partial column and row are covered. For
		// example, a 100px canvas with a 30px bitmap gives 100/30+1 = 4 columns, and the last
		// column is cut off by the canvas edge.
		int h = canvas.getWidth() / b.getWidth() + 1;
		int v = canvas.getHeight() / b.getHeight() + 1;
		for (int x = 0; x < h; x++) {
			for (int y = 0; y < v; y++) {
				// The destination rectangle is exactly the bitmap's size, so tiles are not scaled.
				RectF r = new RectF(b.getWidth() * x, b.getHeight() * y,
						b.getWidth() * (x + 1), b.getHeight() * (y + 1));
				// A null source rectangle draws the whole bitmap, and the drawable's own paint
				// keeps alpha and filter settings applied to every tile.
				canvas.drawBitmap(b, null, r, getPaint());
			}
		}
	}

	/**
	 * Both minimum sizes are zero, so the drawable never makes its view larger than the layout
	 * gives it.
	 */
	@Override
	public int getMinimumHeight() {
		return 0;
	}

	@Override
	public int getMinimumWidth() {
		return 0;
	}

	@Override
	public int getGravity() {
		return Gravity.TOP;
	}
}
