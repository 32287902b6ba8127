/*
 * Runs content imports end to end under Robolectric. Each test runs an ImportAction through the
 * SampleContent helpers, either against a ContentServer that serves a temporary folder or against
 * a JDK HttpServer that records or stalls requests. The test then checks the database through new
 * DaoSessions, the files in the app data directory, the request form and headers, or the failure
 * reason. setUp starts the server at index 0, and tearDown stops every server in the list,
 * including the ones a test adds. Tests edit files under the served folder between imports to
 * drive the merge, copy and parse outcomes.
 */
package cz.valvatec.importer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import cz.valvatec.SampleContent;
import cz.valvatec.action.ActionExecutorService;
import cz.valvatec.action.ActionManager;
import cz.valvatec.action.ActionState;
import cz.valvatec.db.GuideDB;
import cz.valvatec.entity.DaoSession;
import cz.valvatec.utils.GuidePreferences;
import cz.valvatec.utils.GuideUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.taltevik.ImporterException.Reason;
import org.taltevik.ImporterHttpClient;
import org.taltevik.Parameter;
import org.taltevik.Parameters;

import stubs.ContentServer;

/** Content import through ImportAction and ActionExecutorService against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImportActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<ContentServer> servers = new ArrayList<>();

	private File content;

	@Before
	public void setUp() throws Exception {
		// Marks external storage as mounted for the Robolectric environment before any import code
		// looks at it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		content = tmp.newFolder("content");
		// This server is index 0, the one that most tests reach through servers.get(0).
		servers.add(SampleContent.serve(content, null, null));
	}

	@After
	public void tearDown() {
		// failuresEndInTheirReasons adds two more servers, so they are stopped here too.
		servers.forEach(ContentServer::stop);
	}

	private String url(ContentServer server, String path) {
		return "http://localhost:" + server.getPort() + "/" + path;
	}

	/**
	 * Each call opens a new session from the injected GuideDB, so every check reads through a
	 * session of its own.
	 */
	private static DaoSession db() {
		return SampleContent.inject(GuideDB.class).newSession();
	}

	@Test
	public void importStoresEntitiesAndMovesFiles() throws Exception {
		ImportAction action = SampleContent.runImport(url(servers.get(0), "cz/main"), "main.xml", null, null);

		assertTrue(action.isSuccess());
		DaoSession db = db();
		// One import of cz/main yields 3 guides, 5 points and 6 guide-point links.
		assertEquals(3, db.getGalleryGuideDao().loadAll().size());
		assertEquals(5, db.getGalleryPointDao().loadAll().size());
		assertEquals(6, db.getGalleryGuideGalleryPointDao().loadAll().size());
		assertEquals("Sochařská zahrada", db.getGalleryGuideDao().load(1102L).getTitle());
		// Guide 1102 is linked to the gallery content with guid 1001, the id that later tests pass
		// as the third runImport argument.
		assertEquals(1001L, (long) db.getGalleryGuideDao().load(1102L).getGalleryContent().getGuid());
		assertEquals(1, (int) db.getSettingsDao().load(3L).getOnlineMapGuide());
		File data = GuideUtils.getAppDataDirectory();
		assertTrue(new File(data, "cz/thumbs/C01.png").isFile());
		assertTrue(new File(data, "cz/guides/garden.png").isFile());
		// The file's bytes must match the source media exactly, so it was moved whole and not
		// rewritten.
		assertArrayEquals(Files.readAllBytes(new File(content, "cz/media/cz-prints.png").toPath()),
				Files.readAllBytes(new File(data, "cz-prints.png").toPath()));

		// the next import moves its folder's files into the folder that the first one moved
		Path garden = new File(content, "cz/main/cz/guides/garden.png").toPath();
		// Overwriting garden.png with different bytes makes the check below prove that the second
		// import replaced the existing file rather than keeping the first copy.
		Files.copy(new File(content, "cz/media/cz-prints.png").toPath(), garden, StandardCopyOption.REPLACE_EXISTING);
		assertTrue(SampleContent.runImport(url(servers.get(0), "cz/main"), "main.xml", null, null).isSuccess());
		assertArrayEquals(Files.readAllBytes(garden), Files.readAllBytes(new File(data, "cz/guides/garden.png").toPath()));
	}

	@Test
	public void entityIsMergedOnlyWhenNewer() throws Exception {
		String url = url(servers.get(0), "cz/points/A01");
		File card = new File(GuideUtils.getAppDataDirectory(), "cz/cards/A01-1402.png");
		Path xml = new File(content, "cz/points/A01/point.xml").toPath();
		String original = "Detail citronů v pravém dolním rohu.";
		assertTrue(SampleContent.runImport(url, "point.xml", null, null).isSuccess());
		assertEquals(original, db().getMediaCardDao().load(1402L).getText());
		// With the card deleted, the next imports show whether a run moves its files again.
		assertTrue(card.delete());

		String changed = Files.readString(xml).replace(original, "Nový text");
		Files.writeString(xml, changed);
		// Only the text changed, not the entity's other values, so the stored text stays and the
		// card is not moved back.
		assertTrue(SampleContent.runImport(url, "point.xml", null, null).isSuccess());
		assertEquals(original, db().getMediaCardDao().load(1402L).getText());
		assertFalse(card.exists());

		// Raising this value makes the entity count as newer, so this run merges the new text and
		// moves the card again.
		Files.writeString(xml, changed.replace("1700000000000", "1800000000000"));
		assertTrue(SampleContent.runImport(url, "point.xml", null, null).isSuccess());
		assertEquals("Nový text", db().getMediaCardDao().load(1402L).getText());
		assertTrue(card.isFile());
	}

	@Test
	public void postCarriesVersionsPlatformProtocolAndKey() throws Exception {
		byte[] zip = zip(new File(content, "cz/main").toPath());
		List<String> keys = new ArrayList<>();
		List<String> forms = new ArrayList<>();
		HttpServer recorder = HttpServer.create(new InetSocketAddress(0), 0);
		// Every request gets the same zip of cz/main, its X-key header and decoded form are
		// recorded, and the reply carries key K1, K2 and so on by request count.
		recorder.createContext("/", exchange -> {
			keys.add(exchange.getRequestHeaders().getFirst("X-key"));
			forms.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
					StandardCharsets.UTF_8));
			exchange.getResponseHeaders().set("X-key", "K" + keys.size());
			exchange.sendResponseHeaders(200, zip.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(zip);
			}
		});
		recorder.start();
		GuidePreferences preferences = SampleContent.inject(GuidePreferences.class);
		preferences.setGuidePlatform("AndroidNormal");
		// The first request must carry K0, and each key from a response is the one sent next.
		preferences.setGuideKey("K0");
		try {
			String url = "http://localhost:" + recorder.getAddress().getPort() + "/cz/main";
			assertTrue(SampleContent.runImport(url, "main.xml", null, null).isSuccess());
			// Passing 1001 as the third argument makes the second form list g[id]=1 entries,
			// checked below.
			assertTrue(SampleContent.runImport(url, "main.xml", 1001L, null).isSuccess());
		} finally {
			recorder.stop(0);
		}

		assertEquals(List.of("K0", "K1"), keys);
		// The key from the last response is stored in the preferences, ready for the next import.
		assertEquals("K2", preferences.getGuideKey());
		List<String> first = List.of(forms.get(0).split("&"));
		assertTrue(first.containsAll(List.of("platform=AndroidNormal", "protokol=4")));
		// An import without an id sends no g[ entries at all.
		assertFalse(forms.get(0).contains("g["));
		List<String> second = List.of(forms.get(1).split("&"));
		assertTrue(second.containsAll(List.of("g[1001]=1", "g[1103]=1", "g[1306]=1", "g[1205]=1", "protokol=4")));
	}

	@Test
	public void failuresEndInTheirReasons() throws Exception {
		// Server 1 answers 401 unless X-key is "secret", and server 2 answers 426 to a POST whose
		// protokol is below 5, while the client sends 4.
		servers.add(ContentServer.start(content, 0, "secret", null));
		servers.add(ContentServer.start(content, 0, null, 5));
		assertFailure(Reason.UNAUTHORIZED, url(servers.get(1), "cz/main"));
		assertFailure(Reason.APPLICATION_UPDATE_AVAILABLE, url(servers.get(2), "cz/main"));

		// Truncated XML in the served folder makes the parse fail.
		Files.writeString(new File(content, "cz/main/main.xml").toPath(), "<content><entity name=");
		assertFailure(Reason.XML_PARSING_ERROR, url(servers.get(0), "cz/main"));

		// The A01 folder loses a file that the import has to copy.
		Files.delete(new File(content, "cz/points/A01/cz/cards/A01-1402.png").toPath());
		ImportAction point = SampleContent.runImport(url(servers.get(0), "cz/points/A01"), "point.xml", null, null);
		assertEquals(Reason.CANNOT_COPY_FILE, point.getErrorReason());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the import stops before any request.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFailure(Reason.NO_CONNECTION_AVAILABLE, url(servers.get(0), "cz/main"));
		// None of these failed imports left content 1001 in the database.
		assertNull(db().getGalleryContentDao().load(1001L));
	}

	/** Destroying the service cancels the actions queued behind the running one. */
	@Test
	public void destroyCancelsQueuedActions() throws Exception {
		// requested opens when the first request reaches the handler, and release holds that
		// handler until the finally block.
		CountDownLatch requested = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		HttpServer stalled = HttpServer.create(new InetSocketAddress(0), 0);
		stalled.createContext("/", exchange -> {
			requested.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// The exchange is closed without a response, so the running import never gets its data
			// while the handler waits.
			exchange.close();
		});
		stalled.start();
		try {
			String url = "http://localhost:" + stalled.getAddress().getPort() + "/cz/main";
			Application application = RuntimeEnvironment.getApplication();
			ImportAction running = SampleContent.startImport(url, "main.xml", null, null);
			// The service is built from the intent that startImport left and gets start id 1, then
			// the second intent arrives as start id 2.
			ServiceController<ActionExecutorService> service = Robolectric.buildService(ActionExecutorService.class,
					shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
			ImportAction queued = SampleContent.startImport(url, "main.xml", null, null);
			service.withIntent(shadowOf(application).getNextStartedService()).startCommand(0, 2);
			// Waiting here makes the first action running and the second still queued when the
			// service is destroyed.
			assertTrue(requested.await(10, TimeUnit.SECONDS));
			service.destroy();
			ActionManager actionManager = SampleContent.inject(ActionManager.class);
			ImportAction cancelled = actionManager.getAction(queued.getActionId());
			assertEquals(ActionState.TERMINATED, cancelled.getState());
			// the running one ends too, as the service's client is closed
			SampleContent.awaitDone(actionManager, running.getActionId());
		} finally {
			// Lets the blocked handler thread return before the server stops.
			release.countDown();
			stalled.stop(0);
		}
	}

	/** Both clients send their parameters in UTF-8: get in the query, post in the form. */
	@Test
	public void clientsSendParametersInUtf8() throws Exception {
		List<String> requests = new ArrayList<>();
		HttpServer recorder = HttpServer.create(new InetSocketAddress(0), 0);
		recorder.createContext("/", exchange -> {
			// A url-encoded body is plain ASCII, so decoding it together with the raw query below
			// turns percent-escaped UTF-8 back into "Zátiší s citróny".
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
			// For a GET the body is empty, which leaves a trailing "&" that split ignores, while
			// for a POST the query keeps a=1 and the body adds title.
			requests.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery() + "&" + body, StandardCharsets.UTF_8)
					+ "&encoding=" + exchange.getRequestHeaders().getFirst("Content-Encoding"));
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("ok".getBytes(StandardCharsets.US_ASCII));
			}
		});
		recorder.start();
		Parameters parameters = new Parameters();
		parameters.add(new Parameter("title", "Zátiší s citróny"));
		try {
			URL url = new URL("http://localhost:" + recorder.getAddress().getPort() + "/cz/main?a=1");
			// Both the injected client and HttpClientImpl are checked with the same URL and
			// parameters.
			for (ImporterHttpClient client : List.of(SampleContent.inject(ImporterHttpClient.class), new HttpClientImpl())) {
				client.get(url, tmp.newFile(), parameters, null);
				client.post(url, tmp.newFile(), parameters, null);
			}
		} finally {
			recorder.stop(0);
		}
		// Two clients, each with one get and one post, give 4 requests.
		assertEquals(4, requests.size());
		for (String request : requests) {
			List<String> pairs = List.of(request.split("&"));
			assertTrue(request, pairs.containsAll(List.of("a=1", "title=Zátiší s citróny", "encoding=null")));
		}
	}

	/**
	 * Always imports main.xml, so the URL must point at a folder that holds it.
	 */
	private static void assertFailure(Reason reason, String url) throws Exception {
		ImportAction action = SampleContent.runImport(url, "main.xml", null, null);
		assertTrue(action.isFailure());
		assertEquals(reason, action.getErrorReason());
	}

	/**
	 * Gives the same layout as the server's folder zips: each regular file under folder, named
	 * relative to it with '/' separators, so the files sit at the zip's root.
	 */
	private static byte[] zip(Path folder) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
			// The cast lets a for-each loop run over the stream, so the checked IOException from
			// Files.readAllBytes can be thrown directly.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
				zip.write(Files.readAllBytes(file));
			}
		}
		return bytes.toByteArray();
	}
}
