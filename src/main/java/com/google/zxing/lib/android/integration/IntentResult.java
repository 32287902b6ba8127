package com.google.zxing.lib.android.integration;

/**
 * What a scan started through {@link IntentIntegrator} gave back: the decoded text and the name of
 * its barcode format. Both are null when the scan was cancelled.
 */
public final class IntentResult {

    private final String contents;
    private final String formatName;

    /**
     * Package-private: results are built only by IntentIntegrator.
     */
    IntentResult() {
        this(null, null);
    }

    /**
     * Both fields are final; a result never changes after parsing.
     */
    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    /**
     * @return the decoded text, or null after a cancelled scan
     */
    public String getContents() {
        return contents;
    }

    /**
     * @return the BarcodeFormat name of the decoded code (for example QR_CODE), or null after a
     *  cancelled scan
     */
    public String getFormatName() {
        return formatName;
    }

}
