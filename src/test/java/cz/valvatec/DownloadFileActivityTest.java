/*
 * Tests DownloadFileActivity against a local content server that serves a fresh temporary folder.
 * The image test imports sample data and taps a point's image. It then follows the started request
 * through the download, the result handed back to PointDetailActivity, the cache entry and the
 * viewer launch. A second tap must reuse the cached file. The other test targets a server started
 * with a key and checks the refusal dialog. Both go through download, which builds the activity,
 * runs the requested service itself and pumps the main looper until the progress dialog closes.
 */
package cz.valvatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cz.valvatec.utils.GuidePreferences;
import cz.valvatec.utils.GuideUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.ContentServer;

/** A tapped image card is downloaded by DownloadFileActivity once into the image cache, then shown. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileActivityTest {

	/**
	 * JUnit creates a new folder tree for each test and deletes it afterwards, so no downloaded or
	 * imported file leaks into another test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File content;

	private ContentServer server;

	@Before
	public void serve() throws Exception {
		// Storage is reported as mounted before any import or download writes files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		content = tmp.newFolder();
		server = SampleContent.serve(content, null, null);
	}

	@After
	public void stopServer() {
		// @After runs even when a test fails, so the shared server's port is always freed.
		server.stop();
	}

	/** The first tap downloads the full image and opens the viewer, the second opens the cached file at once. */
	@Test
	public void imageIsDownloadedOnceThenShown() throws Exception {
		// The server's port is only known once it runs, so every URL is built from it.
		String base = "http://localhost:" + server.getPort() + "/cz/";
		SampleContent.runImport(base + "main", "main.xml", null, null);
		// Imports point A01 under id 1201, the id that PointDetailActivity is opened with below.
		SampleContent.runImport(base + "points/A01", "point.xml", null, 1201L);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointDetailActivity.class)
				.putExtra("IN_GALLERY_POINT_ID", 1201L);
		PointDetailActivity point = Robolectric.buildActivity(PointDetailActivity.class, intent).setup().get();

		point.findViewById(R.id.imgImage).performClick();
		IntentForResult request = shadowOf(point).getNextStartedActivityForResult();
		assertEquals(DownloadFileActivity.class.getName(), request.intent.getComponent().getClassName());
		String url = base + "media/A01-1402.png";
		assertEquals(url, request.intent.getStringExtra("IN_URL"));
		File file = new File(request.intent.getStringExtra("IN_TARGET_FILE_PATH"));
		// The target path comes from the request, and the test requires it to sit directly in the
		// image cache directory.
		assertEquals(GuideUtils.getImageCacheDirectory(), file.getParentFile());

		DownloadFileActivity download = download(request.intent);
		assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
		assertTrue(download.isFinishing());
		// The downloaded bytes must equal the served source file exactly.
		assertArrayEquals(Files.readAllBytes(new File(content, "cz/media/A01-1402.png").toPath()), Files.readAllBytes(file.toPath()));

		// Passing the download's OK result back is what makes the point screen record the cache
		// entry and start the viewer.
		shadowOf(point).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(download).getResultIntent());
		assertEquals(file.getPath(), SampleContent.inject(GuidePreferences.class).getCachedFile(url));
		assertViewer(shadowOf(point).getNextStartedActivity(), file);

		// Clearing the recorded launches means the next checks see only what the second tap
		// starts.
		shadowOf(point).clearNextStartedActivities();
		point.findViewById(R.id.imgImage).performClick();
		assertViewer(shadowOf(point).getNextStartedActivity(), file);
		// Nothing else was started, so the second tap launched no new DownloadFileActivity.
		assertNull(shadowOf(point).getNextStartedActivity());
	}

	/** A download the server refuses (401) shows the unauthorized dialog, whose OK cancels. */
	@Test
	public void unauthorizedDownloadShowsItsDialog() throws Exception {
		// A separate server started with a key, used only by this test. It is stopped in the
		// finally block because @After stops only the shared one.
		ContentServer keyed = ContentServer.start(content, 0, "secret", null);
		try {
			File file = new File(tmp.getRoot(), "image");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFileActivity.class)
					.putExtra("IN_URL", "http://localhost:" + keyed.getPort() + "/cz/media/A01-1402.png")
					.putExtra("IN_TARGET_FILE_PATH", file.getPath());
			DownloadFileActivity download = download(intent);
			// While the dialog is up, the activity stays open and has no result yet.
			assertFalse(download.isFinishing());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.downloadDataUnathorized),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The click's effects are queued on the main looper, and idle runs them before the
			// result code is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(download).getResultCode());
			assertTrue(download.isFinishing());
		} finally {
			keyed.stop();
		}
	}

	/** Plays the host's part for DownloadFileActivity: starts the action's service and waits until it reports. */
	private static DownloadFileActivity download(Intent intent) throws InterruptedException {
		// Services recorded by earlier calls are cleared, so only the one this activity requests
		// is left to run.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		DownloadFileActivity activity = Robolectric.buildActivity(DownloadFileActivity.class, intent).setup().get();
		// Right after setup, the latest dialog is the activity's progress dialog, which closes
		// when the download reports back.
		Dialog progress = ShadowDialog.getLatestDialog();
		SampleContent.startService();
		// Polls for up to 600 rounds of 50 ms, 30 s in all, running main-thread messages so the
		// service's report can close the dialog.
		for (int i = 0; i < 600 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If the dialog is still showing after the timeout, the test fails with this message
		// instead of checking a half-finished download.
		assertFalse("download not finished", progress.isShowing());
		return activity;
	}

	private static void assertViewer(Intent intent, File file) {
		assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(file.getPath(), intent.getStringExtra("IN_IMAGE_PATH"));
	}
}
