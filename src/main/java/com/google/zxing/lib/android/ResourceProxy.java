package com.google.zxing.lib.android;

/**
 * Helper interface for accessing resource IDs from other modules. This interface should be implemented in projects
 * that use this code library.
 */
public interface ResourceProxy {

    // boolean preferences
    boolean getPrefReverseImage();
    boolean getPrefKeyFrontLight();
    boolean getPrefKeyDecode1D();
    boolean getPrefKeyDecodeQR();
    boolean getPrefKeyDecodeDataMatrix();
    boolean getPrefKeyVibrate();
    boolean getPrefKeyPlayBeep();
    boolean getPrefKeyBulkMode();

    // color resources
    /*
     * Color getters return resource IDs, as the implementations in this project show with R.color
     * values, so callers still have to resolve them into actual colors.
     */
    int getColorViewFinderMask();
    int getColorResultView();
    int getColorViewFinderFrame();
    int getColorViewFinderLaser();
    int getColorPossibleResultPoints();
    int getColorResultImageBorder();
    int getColorResultPoints();

    // id resources
    /*
     * ID getters return R.id values in the shown implementations; each item keeps its own value,
     * so swapping two of them would route one message or view under the other's name.
     */
    int getIdAutoFocus();
    int getIdRestartPreview();
    int getIdDecodeSucceeded();
    int getIdDecodeFailed();
    int getIdReturnScanResult();
    int getIdLaunchProductQuery();
    int getIdDecode();
    int getIdQuit();
    int getIdPreviewView();

    // layout resources
    int getLayoutCapture();

    // string resources
    int getStringMsgBulkModeScanned();
    int getStringMsgDefaultStatus();

    // raw resources
    int getRawBeep();

}
