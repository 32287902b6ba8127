/*
 * Exercises the scanner library from a subpackage: onCreate registers a ResourceProxy with
 * ResourceProxyManager, a button click launches CaptureActivity through IntentIntegrator, and
 * onActivityResult decodes the reply and puts the scanned contents on the button. All resource ids
 * come from the library's R class, imported explicitly because this class sits outside its
 * package. Since ResourceProxyManager keeps the proxy in a static field, the one registered here
 * serves every library class until another setProxy call replaces it.
 */
package com.google.zxing.lib.android.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.zxing.lib.android.CaptureActivity;
import com.google.zxing.lib.android.R;
import com.google.zxing.lib.android.ResourceProxy;
import com.google.zxing.lib.android.ResourceProxyManager;
import com.google.zxing.lib.android.integration.IntentIntegrator;
import com.google.zxing.lib.android.integration.IntentResult;

public class TestActivity extends Activity {

    /**
     * Held so the result callback can relabel the button that started the scan.
     */
    private Button btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the layout before findViewById is required, since the lookup searches the
        // current content view.
        setContentView(R.layout.main);

        // Resource proxy (this is used to inject resources from different packages to this library)
        ResourceProxyManager
                .setProxy(new RP());


        btn = (Button) findViewById(R.id.btn);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new integrator is created on each click and bound to this activity, which is
                // also where the result is handled.
                IntentIntegrator integrator = new IntentIntegrator(TestActivity.this);
                // The proxy was already set in onCreate, so it is available when CaptureActivity
                // starts reading resources through ResourceProxyManager.
                integrator.initiateScan(TestActivity.this, CaptureActivity.class);
            }
        });

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // A null IntentResult leaves the label unchanged; only a parsed result is logged and
        // shown.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            Log.i("TAG", "QR CODE: " + scanResult.getContents());

            // For example, contents "ABC-123" become the label "CODE: ABC-123"; getContents is
            // read twice, once for the log and once here.
            btn.setText("CODE: " + scanResult.getContents());
        }
    }


    /**
     * Declared static so the long-lived proxy references no activity instance; it holds no state
     * and every method returns a constant.
     */
    private static class RP implements ResourceProxy{
        /**
         * Preferences are hardcoded: decoding of 1D, QR and Data Matrix codes and the beep are
         * enabled, while reverse image, front light, vibration and bulk mode are disabled.
         */
        @Override
        public boolean getPrefReverseImage() {
            return false;
        }

        @Override
        public boolean getPrefKeyFrontLight() {
            return false;
        }

        @Override
        public boolean getPrefKeyDecode1D() {
            return true;
        }

        @Override
        public boolean getPrefKeyDecodeQR() {
            return true;
        }

        @Override
        public boolean getPrefKeyDecodeDataMatrix() {
            return true;
        }

        @Override
        public boolean getPrefKeyVibrate() {
            return false;
        }

        @Override
        public boolean getPrefKeyPlayBeep() {
            return true;
        }

        @Override
        public boolean getPrefKeyBulkMode() {
            return false;
        }

        /**
         * From here on each getter hands back the matching entry of the library's R class, such as
         * the viewfinder colors, ids like decode and quit, the capture layout and the beep sound.
         */
        @Override
        public int getColorViewFinderMask() {
            return R.color.viewfinder_mask;
        }

        @Override
        public int getColorResultView() {
            return R.color.result_view;
        }

        @Override
        public int getColorViewFinderFrame() {
            return R.color.viewfinder_frame;
        }

        @Override
        public int getColorViewFinderLaser() {
            return R.color.viewfinder_laser;
        }

        @Override
        public int getColorPossibleResultPoints() {
            return R.color.possible_result_points;
        }

        @Override
        public int getColorResultImageBorder() {
            return R.color.result_image_border;
        }

        @Override
        public int getColorResultPoints() {
            return R.color.result_points;
        }

        @Override
        public int getIdAutoFocus() {
            return R.id.auto_focus;
        }

        @Override
        public int getIdRestartPreview() {
            return R.id.restart_preview;
        }

        @Override
        public int getIdDecodeSucceeded() {
            return R.id.decode_succeeded;
        }

        @Override
        public int getIdDecodeFailed() {
            return R.id.decode_failed;
        }

        @Override
        public int getIdReturnScanResult() {
            return R.id.return_scan_result;
        }

        @Override
        public int getIdLaunchProductQuery() {
            return R.id.launch_product_query;
        }

        @Override
        public int getIdDecode() {
            return R.id.decode;
        }

        @Override
        public int getIdQuit() {
            return R.id.quit;
        }

        @Override
        public int getIdPreviewView() {
            return R.id.preview_view;
        }

        @Override
        public int getLayoutCapture() {
            return R.layout.capture;
        }

        @Override
        public int getStringMsgBulkModeScanned() {
            return R.string.msg_bulk_mode_scanned;
        }

        @Override
        public int getStringMsgDefaultStatus() {
            return R.string.msg_default_status;
        }

        @Override
        public int getRawBeep() {
            return R.raw.beep;
        }
    }

}
