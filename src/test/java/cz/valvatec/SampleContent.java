package cz.valvatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cz.valvatec.action.ActionExecutorService;
import cz.valvatec.action.ActionManager;
import cz.valvatec.importer.ImportAction;
import cz.valvatec.utils.GuideUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import roboguice.application.RoboApplication;
import stubs.ContentServer;

/**
 * Test support: serves a copy of stubs/content on a free port (its URLs rewritten to that port), and runs an
 * import the way the app does, through ActionManager and ActionExecutorService; taps list rows as a user does.
 */
public final class SampleContent {

	private SampleContent() {
	}

	/** Starts the content server stand-in on a copy of stubs/content. */
	public static ContentServer serve(File dir, String key, Integer minProtocol) throws IOException {
		// dir must be empty: Files.copy refuses a file that already exists; the copy keeps
		// stubs/content itself unchanged by the rewrite.
		copy(new File("stubs/content").toPath(), dir.toPath());
		// Port 0 takes a free port, known only after start, so the XML is rewritten afterwards.
		ContentServer server = ContentServer.start(dir, 0, key, minProtocol);
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
				String xml = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
				// Only .xml files are rewritten, replacing every localhost:8080 with the server's
				// port.
				Files.write(file, xml.replace("localhost:8080", "localhost:" + server.getPort()).getBytes(StandardCharsets.UTF_8));
			}
		}
		return server;
	}

	/** Taps the list's row at position as a user's finger does: scrolls it into view, down and up on it, the click runs. */
	public static void tap(ListView list, int position) {
		// Idling first lets the list lay out its rows before their positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		while (position > list.getLastVisiblePosition()) {
			// Scrolls one list height at a time until the row is laid out.
			list.scrollListBy(list.getHeight());
		}
		// Children are indexed from the first visible row, not from the adapter's start.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long now = SystemClock.uptimeMillis();
		float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
		// Down and up at the same time and point make a tap, not a scroll or long press.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// The click the list posts after the up runs while the looper idles.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The injected instance of type, as the app's activities and services get it. */
	public static <T> T inject(Class<T> type) {
		Application application = RuntimeEnvironment.getApplication();
		return ((RoboApplication) application).getInjector().getInstance(type);
	}

	/**
	 * Starts an import of url as an activity would, plays the host's part (starts ActionExecutorService with the
	 * recorded intent) and waits until the action is done; returns the finished action.
	 */
	public static ImportAction runImport(String url, String xmlName, Long galleryContentGuid, Long galleryPointGuid)
			throws InterruptedException {
		ImportAction action = startImport(url, xmlName, galleryContentGuid, galleryPointGuid);
		startService();
		return awaitDone(inject(ActionManager.class), action.getActionId());
	}

	/** Starts an import as an activity does; the app then asks for ActionExecutorService. */
	public static ImportAction startImport(String url, String xmlName, Long galleryContentGuid, Long galleryPointGuid) {
		ImportAction action = new ImportAction(inject(ActionManager.class));
		action.setUrl(url);
		action.setXmlFileName(xmlName);
		action.setTmpDir(GuideUtils.getTmpDirectory());
		action.setAppDataDir(GuideUtils.getAppDataDirectory());
		action.setGalleryContentGuid(galleryContentGuid);
		action.setGalleryPointGuid(galleryPointGuid);
		action.start();
		return action;
	}

	/** Starts the service whose start the app asked for last. */
	public static void startService() {
		Application application = RuntimeEnvironment.getApplication();
		// Takes and consumes the intent the app asked for last, so each call starts one recorded
		// request.
		Intent intent = shadowOf(application).getNextStartedService();
		Robolectric.buildService(ActionExecutorService.class, intent).create().startCommand(0, 1);
	}

	/** Waits for the action run on the service's thread, running the main looper meanwhile. */
	public static <T extends cz.valvatec.action.Action> T awaitDone(ActionManager actionManager, int actionId)
			throws InterruptedException {
		// Gives up after 600 x 50 ms = 30 s.
		for (int i = 0; i < 600; i++) {
			T action = actionManager.getAction(actionId);
			// One more idle delivers what the action posted on finishing before it is returned.
			if (action.isDone()) {
				shadowOf(Looper.getMainLooper()).idle();
				return action;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("action " + actionId + " not done");
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				// Resolving by string works even when the two paths belong to different file
				// systems.
				Path target = to.resolve(from.relativize(path).toString());
				// Files.walk visits a directory before its contents, so each file's parent exists
				// when it is copied.
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
	}
}
