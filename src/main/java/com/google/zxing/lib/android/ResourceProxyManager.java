package com.google.zxing.lib.android;

/**
 * Static access to the resources of the using application, so that the code of this library
 * does not have to know where its "R" resource class is located.
 *
 * The {@link ResourceProxy} set here replaces the "R" resource class; it must be set
 * before any of the getters is called.
 */
public class ResourceProxyManager {

    /**
     * Volatile, so a proxy set on one thread is seen by getters running on another thread without
     * locking.
     */
    private volatile static ResourceProxy proxy;

    /**
     * Replaces any earlier proxy. Passing null makes every later getter throw NullPointerException
     * until a proxy is set again.
     */
    public static void setProxy(final ResourceProxy proxyCandidate) {
        ResourceProxyManager.proxy = proxyCandidate;
    }

    /*
     * Every getter reads the field on each call, so a proxy replaced later takes effect on the
     * very next call. Calling any getter before setProxy throws NullPointerException, because the
     * field starts out null.
     */

    // boolean preferences
    public static boolean getPrefReverseImage() { return ResourceProxyManager.proxy.getPrefReverseImage(); }
    public static boolean getPrefKeyFrontLight() { return ResourceProxyManager.proxy.getPrefKeyFrontLight(); }
    public static boolean getPrefKeyDecode1D() { return ResourceProxyManager.proxy.getPrefKeyDecode1D(); }
    public static boolean getPrefKeyDecodeQR() { return ResourceProxyManager.proxy.getPrefKeyDecodeQR(); }
    public static boolean getPrefKeyDecodeDataMatrix() { return ResourceProxyManager.proxy.getPrefKeyDecodeDataMatrix(); }
    public static boolean getPrefKeyVibrate() { return ResourceProxyManager.proxy.getPrefKeyVibrate(); }
    public static boolean getPrefKeyPlayBeep() { return ResourceProxyManager.proxy.getPrefKeyPlayBeep(); }
    public static boolean getPrefKeyBulkMode() { return ResourceProxyManager.proxy.getPrefKeyBulkMode(); }

    // color resources
    public static int getColorViewFinderMask() { return ResourceProxyManager.proxy.getColorViewFinderMask(); }
    public static int getColorResultView() { return ResourceProxyManager.proxy.getColorResultView(); }
    public static int getColorViewFinderFrame() { return ResourceProxyManager.proxy.getColorViewFinderFrame(); }
    public static int getColorViewFinderLaser() { return ResourceProxyManager.proxy.getColorViewFinderLaser(); }
    public static int getColorPossibleResultPoints() { return ResourceProxyManager.proxy.getColorPossibleResultPoints(); }
    public static int getColorResultImageBorder() { return ResourceProxyManager.proxy.getColorResultImageBorder(); }
    public static int getColorResultPoints() { return ResourceProxyManager.proxy.getColorResultPoints(); }

    // id resources
    /*
     * Like the getters above, these only forward to the current proxy and add no default value or
     * check of their own.
     */
    public static int getIdAutoFocus() { return ResourceProxyManager.proxy.getIdAutoFocus(); }
    public static int getIdRestartPreview() { return ResourceProxyManager.proxy.getIdRestartPreview(); }
    public static int getIdDecodeSucceeded() { return ResourceProxyManager.proxy.getIdDecodeSucceeded(); }
    public static int getIdDecodeFailed() { return ResourceProxyManager.proxy.getIdDecodeFailed(); }
    public static int getIdReturnScanResult() { return ResourceProxyManager.proxy.getIdReturnScanResult(); }
    public static int getIdLaunchProductQuery() { return ResourceProxyManager.proxy.getIdLaunchProductQuery(); }
    public static int getIdDecode() { return ResourceProxyManager.proxy.getIdDecode(); }
    public static int getIdQuit() { return ResourceProxyManager.proxy.getIdQuit(); }
    public static int getIdPreviewView() { return ResourceProxyManager.proxy.getIdPreviewView(); }

    // layouts
    public static int getLayoutCapture() { return ResourceProxyManager.proxy.getLayoutCapture(); }

    // string resources
    public static int getStringMsgBulkModeScanned() { return ResourceProxyManager.proxy.getStringMsgBulkModeScanned(); }
    public static int getStringMsgDefaultStatus() { return ResourceProxyManager.proxy.getStringMsgDefaultStatus(); }

    // raw resources
    public static int getRawBeep() { return ResourceProxyManager.proxy.getRawBeep(); }

}
