/*
 * Drives ImageViewerActivity under Robolectric with an image path extra and holds the background
 * decode in a list, so the test chooses when it runs. It then checks the drawable, the fitted
 * image matrix and the matrix after synthetic touch gestures. touch builds multi-pointer
 * MotionEvents and dispatches them straight to the GestureImageView in the view field, so view
 * must be set before any touch call; matrix reads that view's current image matrix. The second
 * test feeds an empty file with invalid image data disallowed and expects no drawable and no
 * showing dialog.
 */
package cz.valvatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** ImageViewerActivity decodes an image file into GestureImageView; pinch zoom, pan and double tap reset; a broken file shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by the first test after setup; touch and matrix dereference it, so neither works before
	 * that.
	 */
	private GestureImageView view;

	/** Sends one event at time t (ms) with the given x of each finger, all at y. */
	private void touch(int action, long t, float y, float... xs) {
		PointerProperties[] properties = new PointerProperties[xs.length];
		PointerCoords[] coords = new PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new PointerProperties();
			// Pointer ids follow the index, so the second finger has id 1, the same index that is
			// encoded into the POINTER_DOWN and POINTER_UP actions below.
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = y;
		}
		// downTime is always 0 and the event time is t, so the spacing between calls is what the
		// view sees as elapsed time. The remaining arguments are metaState 0, buttonState 0, x and
		// y precision 1, and zero device id, edge flags, source and flags.
		MotionEvent event = MotionEvent.obtain(0, t, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// Each call obtains its own event, so it is recycled once dispatch returns.
		event.recycle();
	}

	private float[] matrix() {
		float[] values = new float[9];
		// getValues fills the 3x3 matrix row by row, which the tests index with the
		// Matrix.MSCALE_X, MTRANS_X and MTRANS_Y constants.
		view.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void showsTheImageFittedAndDoubleTapResetsZoomAndPan() throws Exception {
		File png = tmp.newFile("image.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A blank 200x100 PNG, so the fit is limited by whichever of width/200 and height/100
			// is smaller.
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<Runnable> decoding = new ArrayList<Runnable>();
		// AsyncTask work is queued here instead of running, so the decode runs only at the forEach
		// below, after the view exists.
		ShadowPausedAsyncTask.overrideExecutor(decoding::add);
		ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class,
				new Intent().putExtra("IN_IMAGE_PATH", png.getAbsolutePath())).setup().get();
		view = (GestureImageView) activity.findViewById(R.id.image);
		decoding.forEach(Runnable::run);
		// a collection between the decoding and its delivery must not lose the image
		System.gc();
		// Runs the main-thread work the finished task posted, which delivers the bitmap to the
		// view.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());
		assertEquals(100, shown.getHeight());
		assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
		float[] fitted = matrix();
		// For example, a 480x800 view gives min(2.4, 8) = 2.4. The image is then centred
		// vertically, so MTRANS_Y is (800 - 240) / 2 = 280.
		float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
		assertEquals(scale, fitted[Matrix.MSCALE_X], 1e-4);
		assertEquals((view.getHeight() - 100 * scale) / 2, fitted[Matrix.MTRANS_Y], 1e-3);

		// Two fingers spread from 200 to 300 px apart: zoom 1.5; then one finger left pans by (30, 20).
		touch(MotionEvent.ACTION_DOWN, 0, 200, 110);
		// Pointer index 1, shifted into the action's index bits, marks the second finger going
		// down; the fingers start 100 px apart.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 200, 110, 210);
		// The expected 1.5 shows that the span at this first move (200 px) is the base, not the
		// 100 px at pointer down: 300 / 200 = 1.5.
		touch(MotionEvent.ACTION_MOVE, 20, 200, 60, 260);
		touch(MotionEvent.ACTION_MOVE, 30, 200, 10, 310);
		assertEquals(scale * 1.5f, matrix()[Matrix.MSCALE_X], 1e-3);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 200, 10, 310);
		// The remaining finger is at x 10; moving it to x 40 (y 200 to 220) must shift the
		// translation by exactly 30.
		float x = matrix()[Matrix.MTRANS_X];
		touch(MotionEvent.ACTION_MOVE, 50, 220, 40);
		assertEquals(x + 30, matrix()[Matrix.MTRANS_X], 1e-3);
		touch(MotionEvent.ACTION_UP, 60, 220, 40);

		// Two taps at the same point, 150 ms apart, make a double tap; the matrix must then equal
		// the fitted one in every entry.
		touch(MotionEvent.ACTION_DOWN, 1000, 200, 150);
		touch(MotionEvent.ACTION_UP, 1050, 200, 150);
		touch(MotionEvent.ACTION_DOWN, 1150, 200, 150);
		touch(MotionEvent.ACTION_UP, 1200, 200, 150);
		assertArrayEquals(fitted, matrix(), 1e-4f);
	}

	@Test
	public void fileThatCannotBeDecodedShowsNothing() throws Exception {
		// With invalid data disallowed, decoding the empty file gives no bitmap instead of a
		// placeholder.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		List<Runnable> decoding = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(decoding::add);
		ActivityController<ImageViewerActivity> viewer = Robolectric.buildActivity(ImageViewerActivity.class,
				new Intent().putExtra("IN_IMAGE_PATH", tmp.newFile("broken.png").getAbsolutePath())).setup();
		decoding.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((GestureImageView) viewer.get().findViewById(R.id.image)).getDrawable());
		// getLatestDialog must return a dialog here, or this line throws; that dialog has to be
		// closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		viewer.pause();
	}

}
