package com.google.zxing.lib.android.integration;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the library's capture activity for a result and reads the scan out of the result
 * intent.
 */
public class IntentIntegrator {

    /**
     * Request code of the scan; the calling activity gets the result under this code in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 0xC0DE;

    /** Extras of the result intent that the capture activity returns. */
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    public static final String EXTRA_SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    private final Activity activity;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the given capture activity for a result with {@link #REQUEST_CODE}.
     *
     * @param activity activity whose onActivityResult receives the scan
     * @param captureActivityClass the scanning activity, CaptureActivity or a subclass of it
     */
    public void initiateScan(Activity activity, Class<?> captureActivityClass) {
        // The intent is built with the constructor's activity, while the result goes to the
        // activity passed here.
        Intent intentScan = new Intent(this.activity, captureActivityClass);
        activity.startActivityForResult(intentScan, REQUEST_CODE);
    }

    /**
     * Reads the result of a scan; meant to be called from onActivityResult.
     *
     * @return null when requestCode is not the scan's request code; otherwise the scanned
     *  contents and format, or an IntentResult with null fields when the scan was cancelled
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results of other requests from the same activity are not a scan.
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK) {
            // getStringExtra gives null for a missing extra, so a result without text has null
            // fields.
            return new IntentResult(intent.getStringExtra(EXTRA_SCAN_RESULT),
                    intent.getStringExtra(EXTRA_SCAN_RESULT_FORMAT));
        }
        // Any other result code, such as back pressed or a camera that could not be opened, counts
        // as cancelled.
        return new IntentResult();
    }

}
