package com.google.zxing.lib.android;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.lib.android.camera.CameraManager;
import com.google.zxing.lib.android.integration.IntentIntegrator;

/**
 * Scans barcodes with the camera: shows the preview in the capture layout, decodes preview frames
 * on a background thread and returns the first decoded code to the calling activity. In bulk mode
 * each code is only reported with a toast and scanning goes on.
 *
 * All resources and settings are read through {@link ResourceProxyManager}, so a proxy must be set
 * before this activity is created.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends CaptureActivityAbstract implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /** Pause between two scans in bulk mode. */
    private static final long BULK_MODE_SCAN_DELAY_MS = 1000L;
    private static final long VIBRATE_DURATION_MS = 200L;
    private static final float BEEP_VOLUME = 0.5f;

    private CameraManager cameraManager;
    private CaptureHandler handler;
    private boolean hasSurface;
    private SoundPool soundPool;
    private int beepSoundId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a SurfaceView with the preview id, or getPreviewHolder fails.
        setContentView(ResourceProxyManager.getLayoutCapture());
        cameraManager = new CameraManager();
        hasSurface = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ResourceProxyManager.getPrefKeyPlayBeep()) {
            // One stream is enough for a single beep; the pool is made on every resume and
            // released in onPause.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            // Loading is asynchronous, so a code decoded before the sound is ready may play no
            // beep.
            beepSoundId = soundPool.load(this, ResourceProxyManager.getRawBeep(), 1);
        }

        SurfaceHolder surfaceHolder = getPreviewHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists and
            // surfaceCreated will not be called again.
            initCamera(surfaceHolder);
        } else {
            // The camera is opened in surfaceCreated.
            surfaceHolder.addCallback(this);
            // Needed for camera preview on old Android versions; newer ones ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        // Stops the preview while the camera is still open; closeDriver then releases the camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // With a surface the callback stays registered, so surfaceDestroyed can still clear
        // hasSurface; without one it is removed so onResume does not add it twice.
        if (!hasSurface) {
            getPreviewHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice when the surface is created again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for surfaceCreated before it opens the camera.
        hasSurface = false;
    }

    /**
     * Beeps and vibrates as the settings say, then either reports the code and scans on (bulk mode)
     * or returns it to the caller: extra "SCAN_RESULT" holds the text, "SCAN_RESULT_FORMAT" the
     * format name.
     *
     * @param barcode always null here: there is no result view to show a bitmap in
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        playBeepSoundAndVibrate();

        // The settings are read for each code, so switching bulk mode applies to the next scan.
        if (ResourceProxyManager.getPrefKeyBulkMode()) {
            Toast.makeText(this, getString(ResourceProxyManager.getStringMsgBulkModeScanned()) + " ("
                    + rawResult.getText() + ')', Toast.LENGTH_SHORT).show();
            restartPreviewAfterDelay(BULK_MODE_SCAN_DELAY_MS);
        } else {
            Intent intent = new Intent();
            intent.putExtra(IntentIntegrator.EXTRA_SCAN_RESULT, rawResult.getText());
            intent.putExtra(IntentIntegrator.EXTRA_SCAN_RESULT_FORMAT, rawResult.getBarcodeFormat().toString());
            // Posted to the main looper, so setResult and finish run in a later message.
            handler.obtainMessage(ResourceProxyManager.getIdReturnScanResult(), intent).sendToTarget();
        }
    }

    @Override
    public void restartPreviewAfterDelay(long delayMS) {
        // Valid only while the handler exists, from opening the camera until onPause.
        handler.sendEmptyMessageDelayed(ResourceProxyManager.getIdRestartPreview(), delayMS);
    }

    private SurfaceHolder getPreviewHolder() {
        SurfaceView surfaceView = (SurfaceView) findViewById(ResourceProxyManager.getIdPreviewView());
        return surfaceView.getHolder();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Both onResume and surfaceCreated may call this; an open camera is left as it is.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Keeps a single CaptureHandler, and so a single decode thread, per resume.
            if (handler == null) {
                handler = new CaptureHandler();
            }
        } catch (IOException | RuntimeException e) {
            // Camera.open() throws RuntimeException when the camera is in use by another app.
            Log.w(TAG, "Camera could not be opened", e);
            // No result is set, so the caller gets RESULT_CANCELED.
            finish();
        }
    }

    private void playBeepSoundAndVibrate() {
        if (soundPool != null) {
            // Both channels at half volume, priority 0, no loop, normal rate.
            soundPool.play(beepSoundId, BEEP_VOLUME, BEEP_VOLUME, 0, 0, 1f);
        }
        if (ResourceProxyManager.getPrefKeyVibrate()) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    /**
     * Formats that the settings enable: 1D product and industrial codes, QR Code, Data Matrix.
     */
    private static Map<DecodeHintType, Object> buildDecodeHints() {
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if (ResourceProxyManager.getPrefKeyDecode1D()) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        if (ResourceProxyManager.getPrefKeyDecodeQR()) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if (ResourceProxyManager.getPrefKeyDecodeDataMatrix()) {
            formats.add(BarcodeFormat.DATA_MATRIX);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Read when a DecodeHandler is built, once per camera start, so changed formats apply
        // after the next resume.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        return hints;
    }

    /**
     * Runs on the UI thread: starts the decode thread and the preview, asks for preview frames
     * until one decodes, and handles the results that the decode thread posts back.
     */
    private final class CaptureHandler extends Handler {

        private final HandlerThread decodeThread;
        private final DecodeHandler decodeHandler;

        CaptureHandler() {
            // Bound to the main looper, so results, setResult and finish run on the UI thread.
            super(Looper.getMainLooper());
            decodeThread = new HandlerThread("DecodeThread");
            // The thread must be started before getLooper, which waits until its looper exists.
            decodeThread.start();
            decodeHandler = new DecodeHandler(decodeThread.getLooper(), this);
            // The preview must run first: requestPreviewFrame does nothing unless previewing.
            cameraManager.startPreview();
            requestFrame();
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what == ResourceProxyManager.getIdDecodeSucceeded()) {
                handleDecode((Result) message.obj, null);
            } else if (what == ResourceProxyManager.getIdDecodeFailed()
                    || what == ResourceProxyManager.getIdRestartPreview()) {
                // No code in the last frame, or bulk mode scans on: decode the next frame.
                requestFrame();
            } else if (what == ResourceProxyManager.getIdReturnScanResult()) {
                setResult(RESULT_OK, (Intent) message.obj);
                finish();
            }
        }

        private void requestFrame() {
            cameraManager.requestPreviewFrame(decodeHandler, ResourceProxyManager.getIdDecode());
        }

        /**
         * Stops the preview, ends the decode thread and drops the results it still posted.
         */
        void quitSynchronously() {
            cameraManager.stopPreview();
            // Queued behind any decode already waiting; when it runs, the looper quits and drops
            // later messages.
            Message.obtain(decodeHandler, ResourceProxyManager.getIdQuit()).sendToTarget();
            try {
                // Waits at most half a second; a frame being decoded is then finished.
                decodeThread.join(500L);
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupted while waiting for the decode thread", e);
            }
            // Drops results posted before the thread ended, so none reaches handleDecode after the
            // handler is cleared.
            removeMessages(ResourceProxyManager.getIdDecodeSucceeded());
            removeMessages(ResourceProxyManager.getIdDecodeFailed());
            removeMessages(ResourceProxyManager.getIdRestartPreview());
        }
    }

    /**
     * Runs on the decode thread: decodes one preview frame per message and posts the outcome to
     * the capture handler.
     */
    private static final class DecodeHandler extends Handler {

        private final Handler captureHandler;
        private final MultiFormatReader multiFormatReader;
        private final boolean tryInverted;

        DecodeHandler(Looper looper, Handler captureHandler) {
            super(looper);
            this.captureHandler = captureHandler;
            multiFormatReader = new MultiFormatReader();
            multiFormatReader.setHints(buildDecodeHints());
            // Read once per decode thread, like the formats.
            tryInverted = ResourceProxyManager.getPrefReverseImage();
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == ResourceProxyManager.getIdDecode()) {
                // arg1 and arg2 are the preview width and height set by
                // CameraManager.requestPreviewFrame.
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == ResourceProxyManager.getIdQuit()) {
                // Ends the decode thread, which lets the join in quitSynchronously return.
                getLooper().quit();
            }
        }

        /**
         * Decodes the luminance (Y) plane of an NV21 frame; with reverse image on, a frame without
         * a code is tried once more inverted (light code on a dark background).
         */
        private void decode(byte[] data, int width, int height) {
            // Reads only the first width × height bytes, the Y plane, over the whole frame and
            // without mirroring.
            LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result rawResult = decode(source);
            if (rawResult == null && tryInverted) {
                rawResult = decode(source.invert());
            }
            if (rawResult != null) {
                Message.obtain(captureHandler, ResourceProxyManager.getIdDecodeSucceeded(), rawResult).sendToTarget();
            } else {
                // A failure is reported too, so the capture handler asks for the next frame; one
                // frame is decoded at a time.
                Message.obtain(captureHandler, ResourceProxyManager.getIdDecodeFailed()).sendToTarget();
            }
        }

        private Result decode(LuminanceSource source) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // decodeWithState keeps the hints set in the constructor.
                return multiFormatReader.decodeWithState(bitmap);
            } catch (NotFoundException e) {
                // no code in this frame
                return null;
            } finally {
                // Clears reader state after each frame, whether it decoded or not.
                multiFormatReader.reset();
            }
        }
    }

}
