package com.google.zxing.lib.android.camera;

import java.io.IOException;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.lib.android.ResourceProxyManager;

/**
 * Owns the camera: opens and releases it, runs the preview on the given surface and hands single
 * preview frames to the decoder on request.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    /**
     * camera and previewing are read and written only under this object's lock.
     */
    private Camera camera;
    private boolean previewing;
    private final FramePreviewCallback previewCallback = new FramePreviewCallback();

    /**
     * Opens the camera (if not open yet) and attaches the preview to the given surface. The front
     * light (torch) is switched on when getPrefKeyFrontLight asks for it.
     *
     * @param holder surface of the preview SurfaceView
     * @throws IOException when there is no camera or the surface cannot be attached
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A second call with the camera open only attaches the surface again.
        if (camera == null) {
            // Camera.open() gives the first back-facing camera, or null if the device has none.
            Camera theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No back-facing camera");
            }
            camera = theCamera;
        }
        camera.setPreviewDisplay(holder);
        if (ResourceProxyManager.getPrefKeyFrontLight()) {
            Camera.Parameters parameters = camera.getParameters();
            // setParameters throws RuntimeException when a camera rejects the torch mode;
            // initCamera catches it and finishes.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Releases the camera, if it is open.
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            // Makes isOpen false, so the next initCamera opens the camera again.
            camera = null;
        }
    }

    /**
     * Starts the preview on the surface given to openDriver.
     */
    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Stops the preview; a frame requested before is then not delivered.
     */
    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            // Also drops a frame that would still reach the callback, so no decode is started
            // after stopping.
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame, once, to the handler: Message.what is the given message, obj
     * the NV21 frame (byte[]), arg1 and arg2 the preview width and height.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // Ignored when the preview is not running, so no frame arrives and decoding waits.
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            // The camera drops a one-shot callback after one frame, so each frame must be
            // requested again.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Passes one preview frame, with the current preview size, to the handler that asked for it.
     */
    private static final class FramePreviewCallback implements Camera.PreviewCallback {

        private Handler previewHandler;
        private int previewMessage;

        /**
         * Locked like onPreviewFrame, so a frame is never passed to a half-changed handler.
         */
        synchronized void setHandler(Handler previewHandler, int previewMessage) {
            this.previewHandler = previewHandler;
            this.previewMessage = previewMessage;
        }

        @Override
        public synchronized void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                // The size is read for each frame and sent as arg1 and arg2.
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                // Cleared, so a further frame is not passed on until the next request.
                previewHandler = null;
            }
        }
    }

}
