package com.google.zxing.lib.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.lib.android.camera.CameraManager;

/**
 * Base class for the activity that drives the camera and receives the decoding results.
 */
public abstract class CaptureActivityAbstract extends Activity {

    /**
     * Gives the decoding code access to the camera that the concrete activity creates and owns.
     */
    public abstract CameraManager getCameraManager();

    /**
     * Handler on which decode results and preview-restart messages are delivered back to this
     * activity.
     */
    public abstract Handler getHandler();

    /**
     * A valid barcode has been found, so give an indication of success and show the results.
     *
     * @param rawResult   The contents of the barcode.
     * @param barcode     A greyscale bitmap of the camera data which was decoded.
     */
    public abstract void handleDecode(Result rawResult, Bitmap barcode);

    /**
     * Restarts the camera preview after the given delay in milliseconds.
     */
    public abstract void restartPreviewAfterDelay(long delayMS);

}
