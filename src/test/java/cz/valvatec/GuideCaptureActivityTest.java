/*
 * Exercises scanning end to end. A plain host activity asks IntentIntegrator to start
 * GuideCaptureActivity, and the test builds that activity from the recorded intent. It fires the
 * preview surface callbacks by hand and feeds synthetic NV21 frames to the shadow camera: first a
 * blank one, then coded ones until the activity finishes. The returned intent is parsed back
 * through IntentIntegrator.parseActivityResult, and pausing must release the camera. The second
 * test checks parseActivityResult alone, for a foreign request code and for a cancel.
 */
package cz.valvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.lib.android.integration.IntentIntegrator;
import com.google.zxing.lib.android.integration.IntentResult;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** QR scanning: IntentIntegrator starts GuideCaptureActivity, which decodes camera frames and returns the code. */
@RunWith(RobolectricTestRunner.class)
public class GuideCaptureActivityTest {

	/** An NV21 frame of the shadow camera's preview size (640x480), white, with text as a QR code if not null. */
	private static byte[] frame(String text) throws Exception {
		// 640*480*3/2 = 460800 bytes; the first 307200 are the luminance plane the QR code is
		// drawn into.
		byte[] data = new byte[640 * 480 * 3 / 2];
		Arrays.fill(data, (byte) 255);
		if (text != null) {
			// A 300x300 code fits inside the 480-row frame with a margin on every side.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					// The offsets center the code: (640-300)/2 = 170 columns and (480-300)/2 = 90
					// rows, so it covers columns 170-469 and rows 90-389. Light modules are
					// written as 255 too.
					data[(y + 90) * 640 + x + 170] = (byte) (code.get(x, y) ? 0 : 255);
				}
			}
		}
		return data;
	}

	@Test
	public void scanReturnsTheCodeOfTheFirstFrameHoldingOne() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new IntentIntegrator(host).initiateScan(host, GuideCaptureActivity.class);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(0xC0DE, started.requestCode);
		assertEquals(GuideCaptureActivity.class.getName(), started.intent.getComponent().getClassName());

		// The back-facing camera is registered before the activity is built, so the camera exists
		// when the surface callbacks open it.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		ActivityController<GuideCaptureActivity> controller = Robolectric.buildActivity(GuideCaptureActivity.class,
				started.intent).setup();
		GuideCaptureActivity activity = controller.get();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The fake surface fires no callbacks of its own; surfaceCreated must be sent by hand for
		// the camera to open.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(activity.getCameraManager(), "camera");
		// Frames can only be injected once the preview runs, and the camera is read from the
		// manager's private field.
		assertTrue(shadowOf(camera).isPreviewing());

		// A frame without a code: the activity must ask for the next one, else the coded frames below are never seen.
		shadowOf(camera).invokePreviewCallback(frame(null));
		// The coded frame is built once and offered again on every round.
		byte[] coded = frame("guide:42");
		// Each round runs the queued main-thread messages and then offers the coded frame. The
		// loop stops once the activity finishes, or after 250 rounds of 20 ms.
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(camera).invokePreviewCallback(coded);
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("QR_CODE", result.getStringExtra("SCAN_RESULT_FORMAT"));
		// Parsing with the request code the scan was started with must give back the encoded text
		// and format.
		IntentResult scan = IntentIntegrator.parseActivityResult(started.requestCode, Activity.RESULT_OK, result);
		assertEquals("guide:42", scan.getContents());
		assertEquals("QR_CODE", scan.getFormatName());
		controller.pause();
		// Pausing the capture activity must release the camera.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void parseActivityResultIgnoresOtherRequestsAndCancels() {
		Intent data = new Intent().putExtra(IntentIntegrator.EXTRA_SCAN_RESULT, "guide:42");
		// Request code 7 is not the integrator's, so the result is null even with RESULT_OK and a
		// scan extra.
		assertNull(IntentIntegrator.parseActivityResult(7, Activity.RESULT_OK, data));
		// With the matching request code but a cancel, a result object still comes back, and both
		// its contents and its format are null.
		IntentResult cancelled = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE,
				Activity.RESULT_CANCELED, data);
		assertNull(cancelled.getContents());
		assertNull(cancelled.getFormatName());
	}

}
