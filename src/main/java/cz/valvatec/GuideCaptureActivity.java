package cz.valvatec;

import com.google.zxing.lib.android.CaptureActivity;
import com.google.zxing.lib.android.ResourceProxyManager;

import cz.valvatec.qr.QRResourceProxy;

/**
 * Barcode capture activity that uses the application's QR resources.
 */
public class GuideCaptureActivity extends CaptureActivity {

  static {
    // Runs once when the class loads, before any capture activity instance uses the resources.
    ResourceProxyManager.setProxy(new QRResourceProxy());
  }

}
