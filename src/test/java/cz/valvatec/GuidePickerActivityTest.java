/*
 * Tests GuidePickerActivity on the cz catalogue imported from a local server before each test.
 * pick builds the activity for a point code within content 1001. assertDetail checks that a
 * GuideDetailActivity was started and that it carries the expected guide and point ids. The single
 * test walks through three cases in turn. A code found in one guide opens that guide at once. A
 * code in two guides gives a chooser, whose item is picked by name. An unknown code shows the
 * not-found message.
 */
package cz.valvatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.ContentServer;

/** GuidePickerActivity resolves a scanned point code of the imported sample content to its guide. */
@RunWith(RobolectricTestRunner.class)
public class GuidePickerActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ContentServer server;

	@Before
	public void importContent() throws Exception {
		// Storage is reported as mounted, then the main catalogue is imported, so every test sees
		// the same guides and points.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = SampleContent.serve(tmp.newFolder(), null, null);
		SampleContent.runImport("http://localhost:" + server.getPort() + "/cz/main", "main.xml", null, null);
	}

	@After
	public void stopServer() {
		// Always runs, so the server's port is freed even after a failed assertion.
		server.stop();
	}

	/** One guide opens its detail at the point, several give a chooser, an unknown code the "not found" dialog. */
	@Test
	public void picksTheGuideOfTheScannedPoint() {
		// A01 belongs only to guide 1101, so the picker opens it at point 1201 directly and
		// finishes.
		GuidePickerActivity one = pick("A01");
		assertDetail(shadowOf(one).getNextStartedActivity(), 1101L, 1201L);
		assertTrue(one.isFinishing());

		GuidePickerActivity several = pick("A03");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser's items are sorted before comparing, so the check does not depend on the
		// order the dialog lists the guides in.
		String[] names = Arrays.stream(shadowOf(chooser).getItems()).map(CharSequence::toString).sorted().toArray(String[]::new);
		assertArrayEquals(new String[] {"Sochařská zahrada", "Stálá expozice"}, names);
		// The index is looked up by title, so the garden guide (1102) is picked wherever it
		// appears, which opens it at point 1203.
		shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("Sochařská zahrada"));
		assertDetail(shadowOf(several).getNextStartedActivity(), 1102L, 1203L);
		assertTrue(several.isFinishing());

		GuidePickerActivity none = pick("X99");
		// X99 matches no point, so the not-found message is shown and no activity is started.
		assertEquals(none.getString(R.string.noGalleryPointFoundForThisQR),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(none).getNextStartedActivity());
	}

	private static GuidePickerActivity pick(String code) {
		// A boxed guid above 127 is never a cached Long, so only a comparison by value matches the content.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidePickerActivity.class)
				.putExtra("IN_GALLERY_POINT_CODE", code).putExtra("IN_GALLERY_CONTENT_GUID", Long.valueOf(1001));
		return Robolectric.buildActivity(GuidePickerActivity.class, intent).setup().get();
	}

	private static void assertDetail(Intent intent, long guideId, long pointId) {
		assertNotNull("no guide detail started", intent);
		assertEquals(GuideDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The default 0 matches none of the ids used here, so a missing extra fails the check.
		assertEquals(guideId, intent.getLongExtra("IN_GALLERY_GUIDE_ID", 0));
		assertEquals(pointId, intent.getLongExtra("IN_GALLERY_POINT_ID", 0));
	}
}
