/*
 * Shows the image at an absolute path from the intent in a zoomable view, decoding it on a
 * background task under an indeterminate progress dialog. Each resume starts a new loader with its
 * own one-count latch. Pause waits on that latch before clearing the view, and the paused flag
 * stops a late result from being shown.
 */
package cz.valvatec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.polites.android.GestureImageView;

import cz.valvatec.utils.GuideUtils;

import java.util.concurrent.CountDownLatch;

public class ImageViewerActivity extends Activity {

    private GestureImageView gestureImageView;

    private CountDownLatch latch;

    /**
     * Set in onPause and read in onPostExecute to drop results that arrive after the screen was
     * left.
     */
    private boolean paused;

    private ProgressDialog dialog;

    private String path;

    private ImageLoader task;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_layout);

        gestureImageView = (GestureImageView) findViewById(R.id.image);

        this.path = getIntent().getStringExtra("IN_IMAGE_PATH");
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.imageViewerLoadingImage));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("TAG", "Showing image : " + path);
        paused = false;
        dialog.show();
        // Requests a collection before a new full bitmap is decoded.
        System.gc();
        this.latch = new CountDownLatch(1);
        task = new ImageLoader(latch);
        task.execute(path);

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        try {
            // Blocks the UI thread until the loader counts down, which happens after decoding
            // whether or not a bitmap was produced; interruption is ignored.
            this.latch.await();
        } catch (Exception e) {
            // do nothing
        }
        gestureImageView.setImageBitmap(null);
        closeDialog();
    }

    private void closeDialog() {

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private class ImageLoader extends AsyncTask<String, Void, Bitmap> {

        private final CountDownLatch cdLatch;

        public ImageLoader(CountDownLatch cdLatch) {
            this.cdLatch = cdLatch;
        }

        @Override
        protected Bitmap doInBackground(String... path) {
            Bitmap bitmap = GuideUtils.createBitmapFromAbsolutePath(path[0]);
            // Counted down before returning, so onPause can go on even if onPostExecute has not
            // run yet.
            cdLatch.countDown();
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            if (!paused) {
                if (b != null) {
                    gestureImageView.setImageBitmap(b);
                }
                closeDialog();
            }
        }
    }
}
