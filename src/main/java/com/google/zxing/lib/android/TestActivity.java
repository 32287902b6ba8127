/*
 * Shows how an app hosts the scanner library: onCreate installs a ResourceProxy built from this
 * module's resource ids, then a button starts a scan through IntentIntegrator, and
 * onActivityResult parses the returned intent and shows the scanned text on that same button. The
 * proxy sits in ResourceProxyManager's static field and is shared with every library class that
 * reads resources through it, so it has to be in place before the first scan is launched. RP
 * answers fixed preference values instead of reading stored settings.
 */
package com.google.zxing.lib.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.zxing.lib.android.integration.IntentIntegrator;
import com.google.zxing.lib.android.integration.IntentResult;

public class TestActivity extends Activity {

    /**
     * Kept as a field because onActivityResult later writes the scan result into its label.
     */
    private Button btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because findViewById below looks the button up in the
        // current content view and would otherwise find nothing.
        setContentView(R.layout.main);

        // Resource proxy (this is used to inject resources from different packages to this library)
        ResourceProxyManager
                .setProxy(new RP());


        btn = (Button) findViewById(R.id.btn);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(TestActivity.this);
                // Starts the scan with CaptureActivity as the screen to open; the outcome does not
                // come back from this call but arrives later in onActivityResult.
                integrator.initiateScan(TestActivity.this, CaptureActivity.class);
            }
        });

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // parseActivityResult turns the raw request code, result code and intent into an
        // IntentResult; when it yields null, nothing is logged and the button keeps its current
        // label.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            Log.i("TAG", "QR CODE: " + scanResult.getContents());

            // The same contents are logged and shown, so a scan whose contents are "12345" gives
            // the label "CODE: 12345".
            btn.setText("CODE: " + scanResult.getContents());
        }
    }


    /**
     * A static nested class, so the instance held in ResourceProxyManager's static field carries
     * no reference to this activity and does not keep it alive after it is destroyed.
     */
    private static class RP implements ResourceProxy{
        private Context applicationContext;



        /**
         * Constant answers in place of user settings: reverse image, front light, vibration and
         * bulk mode are off, while 1D, QR and Data Matrix decoding and the beep are on.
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
         * Colors, ids, the capture layout, strings and the beep sound all resolve to this
         * package's own R class, so the library uses the resources bundled with it.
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

        public int getIdViewFinderView() { return R.id.btn; }

        public int getIdResultView() { return cz.solsavia.R.color.tabButtonSelectedBackground; }

        public int getIdStatusView() { return cz.solsavia.R.color.tabButtonNormalBackground; }
    }

}
