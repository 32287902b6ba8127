package com.google.zxing.lib.android;

/**
 * Where a scan request came from.
 */
public enum IntentSource {
  /**
   * NONE marks a scan that was not started by any of the other three kinds of request.
   */
  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
