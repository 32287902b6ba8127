/*
 * Tests GuideListActivity. The first test imports two languages' catalogues from a local server
 * and removes one thumbnail. It then checks both lists, that header and footer rows start nothing,
 * that a guide row opens GuideDetailActivity, and that the map image opens the gallery URL. The
 * second inserts one content row directly and starts a scan from the list, then feeds back
 * results. A cancel starts nothing, and a guide URL opens GuidePickerActivity and stores the key.
 * The debug-prefix URL switches debug mode on and leaves the key as it was.
 */
package cz.valvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cz.valvatec.db.GuideDB;
import cz.valvatec.entity.GalleryContent;
import cz.valvatec.entity.GalleryGuide;
import cz.valvatec.utils.GuidePreferences;
import cz.valvatec.utils.GuideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.ContentServer;

/** The guide list and scanning from it: GuideListActivity's tabs, rows (spacer rows open nothing), map and QR results. */
@RunWith(RobolectricTestRunner.class)
public class GuideListActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void mountStorage() {
		// Every test writes or reads files under external storage, so it is reported as mounted
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void listsGuidesOfTheLanguageAndOpensThem() throws Exception {
		// The server is needed only for the imports; it is stopped in finally before any screen is
		// opened.
		ContentServer server = SampleContent.serve(tmp.newFolder(), null, null);
		try {
			for (String lng : new String[] { "cz", "en" }) {
				String url = "http://localhost:" + server.getPort() + "/" + lng + "/main";
				// isSuccess is asserted so that a failed import stops the test here instead of
				// showing up later as missing rows.
				assertTrue(SampleContent.runImport(url, "main.xml", null, null).isSuccess());
			}
		} finally {
			server.stop();
		}
		// a guide whose thumbnail file is missing (decoded to null, as on a device) is listed without it
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Deleting must succeed, or the missing-thumbnail case would not be exercised.
		assertTrue(new File(GuideUtils.getAppDataDirectory(), "cz/guides/garden.png").delete());
		GuideListActivity activity = open();
		ListView current = activity.findViewById(R.id.listCurrent);
		ListView visited = activity.findViewById(R.id.listVisited);
		assertEquals(Arrays.asList("Stálá expozice", "Sochařská zahrada"), titles(current));
		assertEquals(Arrays.asList("Grafický kabinet"), titles(visited));

		// Lists start with a header row, so the first guide sits at position 1. In the current
		// list, position 2 is the second guide.
		View row = visited.getAdapter().getView(1, null, visited);
		assertEquals("Grafický kabinet", ((TextView) row.findViewById(R.id.label)).getText().toString());
		row = current.getAdapter().getView(2, null, current);
		assertEquals("Sochařská zahrada", ((TextView) row.findViewById(R.id.label)).getText().toString());
		// Position 0 is the header and the last position the footer, so neither tap may start an
		// activity.
		SampleContent.tap(current, 0);
		SampleContent.tap(current, current.getCount() - 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Position 2 of the current list is the garden guide, id 1102.
		SampleContent.tap(current, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuideDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1102L, detail.getLongExtra("IN_GALLERY_GUIDE_ID", -1));
		// The visited tab is shown before its own spacer rows are tapped.
		activity.findViewById(R.id.btnVisited).performClick();
		SampleContent.tap(visited, 0);
		SampleContent.tap(visited, visited.getCount() - 1);
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.imgGuideMap).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(activity.getString(R.string.galleryURL), browser.getDataString());
	}

	@Test
	public void scanOpensPickerOrSwitchesDebugMode() {
		// Content 1001 must exist, since the picker is started with its guid below.
		SampleContent.inject(GuideDB.class).newSession().getGalleryContentDao().insert(new GalleryContent(1001L, "1", 1));
		GuidePreferences settings = SampleContent.inject(GuidePreferences.class);
		GuideListActivity activity = open();
		activity.findViewById(R.id.btnQRScan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		// 49374 is 0xC0DE written in decimal, the request code the capture activity is started
		// with.
		assertEquals(49374, scan.requestCode);
		// A launch for a result is recorded among the plain started activities as well, so it can
		// be read here too.
		assertEquals(GuideCaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A cancelled scan carries no data and must start nothing.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The URL's path gives point code A01 and key KEY1; the key is stored in the preferences.
		scanned(activity, scan, "http://localhost:8080/g/A01/KEY1");
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuidePickerActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals("A01", picker.getStringExtra("IN_GALLERY_POINT_CODE"));
		// The content guid travels as a boxed Long, so it is read back as a serializable extra.
		assertEquals(1001L, picker.getSerializableExtra("IN_GALLERY_CONTENT_GUID"));
		assertEquals("KEY1", settings.getGuideKey());
		assertFalse(settings.isCustomerDebugEnabled());

		// A scan starting with the debug prefix switches debug mode on, starts no picker and
		// leaves the stored key untouched.
		scanned(activity, scan, activity.getString(R.string.customerDebugUrlPrefix) + "on");
		assertTrue(settings.isCustomerDebugEnabled());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("KEY1", settings.getGuideKey());
	}

	private static GuideListActivity open() {
		// The language code extra selects which imported catalogue the lists show.
		Intent intent = new Intent().putExtra("IN_GALLERY_CONTENT_LNG_CODE", 1);
		return Robolectric.buildActivity(GuideListActivity.class, intent).setup().get();
	}

	private static void scanned(Activity activity, ShadowActivity.IntentForResult scan, String code) {
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
	}

	/** Titles of the list's guides, without its header and footer spacers. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Only positions between the header and footer rows are guides: with one of each and a
		// count of 4, positions 1 and 2 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((GalleryGuide) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}
}
