/*
 * Runs each of the two test screens through a full scan round trip. Clicking the button must start
 * CaptureActivity for a result, and the capture activity is then built from that very intent. Its
 * preview surface callbacks are fired by hand so the camera opens, and one synthetic preview frame
 * is handed to the shadow camera. After polling the main looper until capture finishes, the test
 * passes its result back to the screen and checks the beep and the button text. frame draws the
 * screen's class name as a QR code into that frame.
 */
package com.google.zxing.lib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The library's test screens start CaptureActivity and show the code it scans on their button. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void buttonScansCodeOntoItself() throws Exception {
		// A default CameraInfo is registered as camera 0 so that the capture activity finds a
		// camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		List<Class<? extends Activity>> screens = Arrays.asList(TestActivity.class,
				com.google.zxing.lib.android.test.TestActivity.class);
		for (Class<? extends Activity> screen : screens) {
			// setup() runs the create, start and resume steps, so the button exists and its click
			// listener is attached before the click.
			Activity testActivity = Robolectric.buildActivity(screen).setup().get();
			Button btn = testActivity.findViewById(R.id.btn);
			btn.performClick();
			ShadowActivity.IntentForResult started = shadowOf(testActivity).getNextStartedActivityForResult();
			assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
			// receiveResult below hands the result back under this intent, so the screen gets the
			// request code it started with.
			assertEquals(0xC0DE, started.requestCode);

			ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
					started.intent).setup();
			CaptureActivity capture = controller.get();
			SurfaceView preview = capture.findViewById(R.id.preview_view);
			// The fake surface never announces itself, so surfaceCreated is sent to every
			// registered callback, and that is what lets the capture activity open the camera.
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
			// Reads the camera manager's private field by name, so a renamed field breaks this
			// line.
			Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
			// The QR text is the screen's own class name, so each iteration can only pass on its
			// own scan and not on the previous screen's.
			shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), screen.getName()));
			// decoding runs on the decode thread; its answer reaches the main looper
			for (int i = 0; i < 250 && !capture.isFinishing(); i++) {
				// At most 250 rounds of 20 ms, about 5 s; each idle runs the messages queued on
				// the main thread.
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			shadowOf(testActivity).receiveResult(started.intent, shadowOf(capture).getResultCode(),
					shadowOf(capture).getResultIntent());
			SoundPool beeper = ReflectionHelpers.getField(capture, "soundPool");
			assertTrue(shadowOf(beeper).wasResourcePlayed(R.raw.beep));
			controller.pause();
			// The button shows "CODE: " followed by the decoded text, here the class name that was
			// drawn into the frame.
			assertEquals("CODE: " + screen.getName(), btn.getText().toString());
		}
	}

	/** An NV21 frame of the preview size whose luminance plane shows the text as a QR code. */
	private static byte[] frame(Camera.Size size, String text) throws Exception {
		// NV21 is a full luminance plane followed by chroma at half the size, so a 640x480 preview
		// needs 640*480*3/2 = 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, (byte) 255);
		// The code is a square as wide as the preview is tall, e.g. 480x480 on 640x480, so it fits
		// in the luminance plane when the preview is wider than tall.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Row-major luminance index: pixel (10, 2) at width 640 is byte 2*640+10 =
					// 1290. Dark modules become 0 on the white fill.
					data[y * size.width + x] = 0;
				}
			}
		}
		return data;
	}
}
