/*
 * Tests GuideDetailActivity on sample content imported from a local server before each test. open
 * builds the activity for guide 1101, optionally at a point, and text reads a TextView's string.
 * The first test checks that the cover flow drives the text fields, and that the detail button
 * starts ImportActivity, whose OK result opens PointDetailActivity. The second passes scan results
 * straight to onActivityResult. The third drives the surroundings map WebView through its client's
 * "js-frame:" URLs. It then checks the "javascript:" URLs the activity loads in reply, including
 * one after a simulated GPS fix.
 */
package cz.valvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cz.valvatec.coverflow.CoverFlow;
import cz.valvatec.db.GuideDB;
import cz.valvatec.entity.GalleryPoint;
import cz.valvatec.entity.GalleryPointDao;
import cz.valvatec.utils.GuideUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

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
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.ContentServer;

/** GuideDetailActivity on the imported guide 1101 (A01, A02, A03): cover flow, detail button, QR result, map. */
@RunWith(RobolectricTestRunner.class)
public class GuideDetailActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ContentServer server;

	@Before
	public void importContent() throws Exception {
		// Imports and thumbnails live under external storage, so it is reported as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = SampleContent.serve(tmp.newFolder(), null, null);
		// The main catalogue is imported before each test, so every test starts from the same rows
		// and files.
		SampleContent.runImport(url("/cz/main"), "main.xml", null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The extra's point, then the cover flow's selection, drive the page; the detail button imports and opens it. */
	@Test
	public void coverFlowSelectionDrivesThePageAndDetailOpensThePoint() {
		// a point whose thumbnail file is missing (decoded to null, as on a device) gets an empty cover
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Wrapping delete in assertTrue makes the test fail if the file was never there, so the
		// missing-thumbnail case is really exercised.
		assertTrue(new File(GuideUtils.getAppDataDirectory(), "cz/thumbs/A02.png").delete());
		// Opened at point 1202, so its title shows before any selection is made.
		GuideDetailActivity activity = open(1202L);
		CoverFlow coverFlow = (CoverFlow) activity.findViewById(R.id.coverflowReflect);
		// All three points get a cover, the one without a thumbnail included.
		assertEquals(3, coverFlow.getAdapter().getCount());
		assertEquals("Krajina u řeky", text(activity, R.id.txtTitle));

		coverFlow.setSelection(2);
		// The selection change is delivered through the main looper, so idle runs it before the
		// fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Portrét dívky", text(activity, R.id.txtTitle));
		assertEquals("Marie Svobodová", text(activity, R.id.txtArtist));
		assertEquals("Tempera na dřevě, 1934.", text(activity, R.id.txtShortText));
		assertEquals("Dívka v zeleném šátku hledí z okna.", text(activity, R.id.txtPerex));

		// The detail button acts on the current selection: position 2 is A03, point 1203, whose
		// import URL ends in /cz/points/A03.
		activity.findViewById(R.id.btnDetail).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent importIntent = started.intent;
		assertEquals(ImportActivity.class.getName(), importIntent.getComponent().getClassName());
		assertEquals(url("/cz/points/A03"), importIntent.getStringExtra("IN_URL"));
		assertEquals("point.xml", importIntent.getStringExtra("IN_XML_NAME"));
		assertEquals(1203L, importIntent.getExtras().getLong("IN_GALLERY_POINT_GUID"));

		// Returning RESULT_OK for the import is what makes the activity go on to
		// PointDetailActivity for the same point.
		shadowOf(activity).receiveResult(importIntent, Activity.RESULT_OK, importIntent);
		Intent point = shadowOf(activity).getNextStartedActivity();
		assertEquals(PointDetailActivity.class.getName(), point.getComponent().getClassName());
		assertEquals(1203L, point.getLongExtra("IN_GALLERY_POINT_ID", 0));
	}

	/** A scanned point of this guide is selected; one of another guide goes to the picker. */
	@Test
	public void scannedPointIsSelectedOrPicked() {
		GuideDetailActivity activity = open(null);
		// The scanned URL carries A03, a point of this guide, so the cover flow moves to position
		// 2 and no activity is started.
		activity.onActivityResult(0xC0DE, Activity.RESULT_OK, scan("A03"));
		assertEquals(2, ((CoverFlow) activity.findViewById(R.id.coverflowReflect)).getSelectedItemPosition());
		assertEquals("Portrét dívky", text(activity, R.id.txtTitle));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// B01 is no point of this guide, so the code goes to GuidePickerActivity along with
		// content guid 1001.
		activity.onActivityResult(0xC0DE, Activity.RESULT_OK, scan("B01"));
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuidePickerActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals("B01", picker.getStringExtra("IN_GALLERY_POINT_CODE"));
		assertEquals(1001L, picker.getExtras().getLong("IN_GALLERY_CONTENT_GUID"));
	}

	/** The surroundings map gets the points, the GPS locations and the chosen layer; a point link selects it. */
	@Test
	public void surroundingsMapTalksToThePage() throws Exception {
		GalleryPointDao points = SampleContent.inject(GuideDB.class).newSession().getGalleryPointDao();
		GalleryPoint landscape = points.load(1202L);
		// A marker text holding a quote, a backslash and a newline; finding it unchanged after
		// JSON parsing below shows the loadPoi payload escapes them.
		landscape.setMarkerText("A02 \"Krajina\" \\ u řeky\nna jaře");
		points.update(landscape);
		GuideDetailActivity activity = open(null);
		View tab = activity.findViewById(R.id.btnSurroundings);
		assertEquals(View.VISIBLE, tab.getVisibility());
		// Clicking the surroundings tab loads the bundled map page into the info WebView.
		tab.performClick();
		WebView web = (WebView) activity.findViewById(R.id.webInfo);
		assertEquals("file:///android_asset/onlinemap.html", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The page's start signal is consumed (true) and answered by loading a loadPoi call with
		// every point.
		assertTrue(client.shouldOverrideUrlLoading(web, "js-frame:start"));
		String pois = shadowOf(web).getLastLoadedUrl();
		assertTrue(pois, pois.startsWith("javascript:loadPoi([{\"latitude\": 50.0867"));
		assertTrue(pois, pois.contains("\"text\": \"A03 Portrét dívky\",\"guid\": 1203},{"));
		assertTrue(pois, pois.endsWith("\"text\": \"A01 Zátiší s citrony\",\"guid\": 1201}])"));
		// Strips "javascript:loadPoi(" and the closing ")" so that only the JSON array is left to
		// parse.
		JSONArray parsed = new JSONArray(pois.substring("javascript:loadPoi(".length(), pois.length() - 1));
		Set<String> texts = new HashSet<String>();
		for (int i = 0; i < parsed.length(); i++) {
			texts.add(parsed.getJSONObject(i).getString("text"));
		}
		assertTrue(texts.toString(), texts.contains(landscape.getMarkerText()));

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(50.5);
		location.setLongitude(14.25);
		location.setAccuracy(8);
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The simulated GPS fix reaches the activity through the main looper; it answers with
		// updateLocation, where the accuracy 8 shows up as the float 8.0.
		shadowOf(locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:updateLocation({\"latitude\": 50.5,\"longitude\": 14.25,\"accuracy\": 8.0})",
				shadowOf(web).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(web, "js-frame:selectLayer");
		AlertDialog layers = ShadowAlertDialog.getLatestAlertDialog();
		// The layer request opens a three-item list, and choosing item 1 must load switchLayer(1).
		assertEquals(3, layers.getListView().getCount());
		shadowOf(layers).clickOnItem(1);
		assertEquals("javascript:switchLayer(1)", shadowOf(web).getLastLoadedUrl());

		// A point link from the map selects point 1202: the cover page becomes visible and the
		// cover flow moves to position 1.
		client.shouldOverrideUrlLoading(web, "js-frame:guid=1202");
		assertEquals("Krajina u řeky", text(activity, R.id.txtTitle));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pageCover).getVisibility());
		assertEquals(1, ((CoverFlow) activity.findViewById(R.id.coverflowReflect)).getSelectedItemPosition());
	}

	/**
	 * Always opens guide 1101; with a null pointId the point extra is left out entirely.
	 */
	private GuideDetailActivity open(Long pointId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideDetailActivity.class)
				.putExtra("IN_GALLERY_GUIDE_ID", 1101L);
		if (pointId != null) {
			intent.putExtra("IN_GALLERY_POINT_ID", pointId);
		}
		return Robolectric.buildActivity(GuideDetailActivity.class, intent).setup().get();
	}

	private static Intent scan(String code) {
		return new Intent().putExtra("SCAN_RESULT", "http://localhost:8080/g/" + code + "/KEY");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String url(String path) {
		// Each test's server has its own port, so URLs are built from it rather than fixed.
		return "http://localhost:" + server.getPort() + path;
	}
}
