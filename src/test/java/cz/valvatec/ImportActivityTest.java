/*
 * Runs ImportActivity against local content servers made by SampleContent.serve, which differ only
 * in serve's key and minProtocol arguments. It checks the progress dialog's title and messages,
 * the activity result, a stored database row, and each failure dialog with its buttons. The
 * helpers chain: expect calls run, run builds the activity and calls awaitReport, and awaitReport
 * starts the service the activity asked for, then polls the main looper until the progress dialog
 * closes. Each activity build is followed by exactly one startService, because startService
 * consumes the next recorded service intent.
 */
package cz.valvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import cz.valvatec.db.GuideDB;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.ContentServer;

/** The import screen: ImportActivity's progress dialog, its results, each failure's dialog and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void mountStorage() {
		// Runs before each test, so every import sees external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void importShowsProgressAndReturnsOk() throws Exception {
		// With 4 the import succeeds, while the 5 used in failuresShowTheirDialogs brings up the
		// update dialog.
		ContentServer server = SampleContent.serve(tmp.newFolder(), null, 4);
		try {
			Intent intent = intent(url(server, "/cz/main")).putExtra("IN_DIALOG_TITLE", "Czech content")
					.putExtra("INTENT_DATA_GALLERY_CONTENT_LANG", 1);
			ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			assertEquals("Czech content", shadowOf(progress).getTitle().toString());
			// Right after setup, before the service has run, the dialog shows the initializing
			// phase.
			assertEquals(activity.getString(R.string.dataDownloadPhaseInitializing), shadowOf(progress).getMessage().toString());

			awaitReport(progress);
			// After the report, the dialog still holds the updating phase message, the last one it
			// was given.
			assertEquals(activity.getString(R.string.dataDownloadPhaseUpdating), shadowOf(progress).getMessage().toString());
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			// The language extra passed in comes back unchanged in the result intent.
			assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("INTENT_DATA_GALLERY_CONTENT_LANG", -1));
			assertTrue(activity.isFinishing());
			// The import stored GalleryContent 1001 from the served content.
			assertNotNull(SampleContent.inject(GuideDB.class).newSession().getGalleryContentDao().load(1001L));
		} finally {
			server.stop();
		}
	}

	@Test
	public void failuresShowTheirDialogs() throws Exception {
		ContentServer plain = SampleContent.serve(tmp.newFolder(), null, null);
		ContentServer keyed = SampleContent.serve(tmp.newFolder(), "KEY1", null);
		ContentServer newer = SampleContent.serve(tmp.newFolder(), null, 5);
		try {
			// There is one run per listed result: the first run's positive button gives RESULT_OK
			// and the second run's negative button gives RESULT_CANCELED.
			expect(url(plain, "/cz/missing"), R.string.importDataError, Activity.RESULT_OK, Activity.RESULT_CANCELED);
			expect(url(keyed, "/cz/main"), R.string.downloadDataUnathorized, Activity.RESULT_CANCELED);
			// On the update dialog, positive cancels and negative returns OK. The first run's
			// activity is returned, which is the one whose positive click also opened the market
			// URL.
			ImportActivity update = expect(url(newer, "/cz/main"), R.string.applicationUpdateAvailable,
					Activity.RESULT_CANCELED, Activity.RESULT_OK);
			assertEquals(update.getString(R.string.androidMarketURL), shadowOf(update).getNextStartedActivity().getDataString());

			// With error dialogs suppressed, the same missing-path failure finishes at once with
			// RESULT_CANCELED. The latest dialog is still the progress one, so no alert was shown.
			ImportActivity silent = run(intent(url(plain, "/cz/missing")).putExtra("IN_SUPRESS_ERROR_DIALOGS", true));
			assertEquals(Activity.RESULT_CANCELED, shadowOf(silent).getResultCode());
			assertTrue(silent.isFinishing());
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

			ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network the dialog shown is the no-connection one, even though the
			// URL points at a running server.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			expect(url(plain, "/cz/main"), R.string.noConnectionTitle, Activity.RESULT_OK, Activity.RESULT_CANCELED);
		} finally {
			plain.stop();
			keyed.stop();
			newer.stop();
		}
	}

	@Test
	public void cancellingProgressTerminatesImport() throws Exception {
		// a server that takes the request and never answers keeps the import running
		try (ServerSocket silent = new ServerSocket(0)) {
			// Port 0 lets the OS pick a free port. accept is never called, so the request waits
			// with no reply.
			Intent intent = intent("http://localhost:" + silent.getLocalPort() + "/cz/main");
			ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
			Dialog progress = ShadowDialog.getLatestDialog();
			SampleContent.startService();
			// The import is still running, because the silent server produces no outcome.
			assertFalse(activity.isFinishing());

			// Cancelling the progress dialog must end the activity with RESULT_CANCELED once the
			// looper runs.
			progress.cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
			assertTrue(activity.isFinishing());
		}
	}

	/** Imports url once per given result, checking the failure's dialog and the result of its next button. */
	private static ImportActivity expect(String url, int message, int... results) throws InterruptedException {
		// Run i clicks buttons[i], positive first and negative second, so results can hold at most
		// two entries.
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
		ImportActivity first = null;
		for (int i = 0; i < results.length; i++) {
			ImportActivity activity = run(intent(url));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
			// While the failure dialog is open, the activity waits for a button.
			assertFalse(activity.isFinishing());
			dialog.getButton(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(results[i], shadowOf(activity).getResultCode());
			assertTrue(activity.isFinishing());
			// Keeps the first run's activity so callers can inspect what its positive click
			// started.
			first = first == null ? activity : first;
		}
		return first;
	}

	private static ImportActivity run(Intent intent) throws InterruptedException {
		ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
		awaitReport(ShadowDialog.getLatestDialog());
		return activity;
	}

	/** Plays the host's part (starts the service) and runs the main looper until the activity took the outcome. */
	private static void awaitReport(Dialog progress) throws InterruptedException {
		SampleContent.startService();
		// Up to 600 polls of 50 ms, about 30 s. The looper is idled on each pass so that work
		// posted to the main thread reaches the activity.
		for (int i = 0; i < 600 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	private static Intent intent(String url) {
		return new Intent().putExtra("IN_URL", url).putExtra("IN_XML_NAME", "main.xml");
	}

	private static String url(ContentServer server, String path) {
		return "http://localhost:" + server.getPort() + path;
	}
}
