/*
 * Imports main.xml and then point A01's point.xml from a local content server, opens
 * PointDetailActivity for point 1201, and drives its info, audio and video tabs. The audio test
 * plays the host's part for AudioService: each click records a start request, nextService takes
 * it, and the test hands it to one ServiceController with a rising start id, polling the looper
 * while the service reports. url builds addresses on the running server's port, which serve also
 * wrote into the served XML, so URLs the activity shows compare equal.
 */
package cz.valvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.valvatec.audio.AudioService;

import java.util.HashSet;
import java.util.Set;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.ContentServer;

/** PointDetailActivity on the imported point A01 (one card of each type): info pages, audio, video. */
@RunWith(RobolectricTestRunner.class)
public class PointDetailActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ContentServer server;

	/**
	 * Built fresh before every test, after both imports have finished.
	 */
	private PointDetailActivity activity;

	@Before
	public void importPoint() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = SampleContent.serve(tmp.newFolder(), null, null);
		SampleContent.runImport(url("cz/main"), "main.xml", null, null);
		// The point import carries guid 1201 and no content guid; the activity opens that same
		// 1201.
		SampleContent.runImport(url("cz/points/A01"), "point.xml", null, 1201L);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointDetailActivity.class)
				.putExtra("IN_GALLERY_POINT_ID", 1201L);
		activity = Robolectric.buildActivity(PointDetailActivity.class, intent).setup().get();
	}

	@After
	public void stopServer() {
		// Each test gets its own server on a new temporary folder, and stopping it frees the port.
		server.stop();
	}

	/** The text, image and online cards are pages with one dot each; the current page's dot and title follow. */
	@Test
	public void infoPagesShowTheCardsWithPageDots() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.pagerIndicator);
		// Three pages and three dots; the header starts with the first page's title.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals("O díle", text(R.id.txtHeader1));

		// Moves to the last page (index 2); idling runs the posted work that updates the header
		// and the dots.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("O galerii", text(R.id.txtHeader1));
		ImageView dot = (ImageView) dots.getChildAt(2);
		// The active dot is identified by the drawable resource it was created from.
		assertEquals(R.drawable.page_indicator_active_circle, shadowOf(dot.getDrawable()).getCreatedFromResId());
		assertEquals(url("cz/media/about.html"), shadowOf((WebView) pager.findViewById(R.id.webInfo)).getLastLoadedUrl());
		Set<String> texts = new HashSet<String>();
		// Collects txtInfo text from the pages the pager currently holds as children, skipping
		// pages without that view.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView info = (TextView) pager.getChildAt(i).findViewById(R.id.txtInfo);
			if (info != null) {
				texts.add(info.getText().toString().trim());
			}
		}
		assertTrue(texts.toString(), texts.contains("Detail citronů v pravém dolním rohu."));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Obraz vznikl v ateliéru")));
		assertNotNull(((ImageView) pager.findViewById(R.id.imgImage)).getDrawable());
	}

	/** Spacer rows play nothing; play, pause, resume, seek and stop reach AudioService, whose state drives the player; a late seek is ignored. */
	@Test
	public void audioListPlaysPausesResumesSeeksAndStops() throws Exception {
		String audio = url("cz/media/tone.wav");
		// Registers a 120000 ms duration for the track URL with the shadow player; the second
		// argument is a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(120000, 0));
		activity.findViewById(R.id.btnAudio).performClick();
		// Discards service starts made by opening the tab, so nextService sees only what the taps
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ListView list = (ListView) activity.findViewById(R.id.listAudio);
		// The first and last rows are spacers, and tapping them must start no service.
		SampleContent.tap(list, 0);
		SampleContent.tap(list, list.getCount() - 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		SampleContent.tap(list, 1);
		Intent play = nextService();
		assertEquals(AudioService.ACTION_PLAY, play.getIntExtra(AudioService.INPUT_PARAM_ACTION, 0));
		assertEquals(audio, play.getStringExtra(AudioService.INPUT_PARAM_URL));
		// Start id 1 is for play; each later command reuses this controller with the next id.
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1);
		try {
			SeekBar seekBar = (SeekBar) activity.findViewById(R.id.progress);
			// the service reports its state every 250 ms
			for (int i = 0; i < 100 && seekBar.getVisibility() != View.VISIBLE; i++) {
				tick();
			}
			assertEquals(View.VISIBLE, seekBar.getVisibility());
			// The seek bar's maximum is the registered duration.
			assertEquals(120000, seekBar.getMax());
			assertEquals("Komentář autora", text(R.id.txtHeader1));

			activity.findViewById(R.id.playButton).performClick();
			// The first playButton click asks for pause, and the second asks to resume.
			service.withIntent(nextService()).startCommand(0, 2);
			assertEquals(AudioService.STATE_PAUSED, AudioService.getState());
			activity.findViewById(R.id.playButton).performClick();
			service.withIntent(nextService()).startCommand(0, 3);
			assertEquals(AudioService.STATE_PLAYING, AudioService.getState());

			seekBar.setProgress(30000);
			shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
			Intent seek = nextService();
			// 30000 of 120000 ms is sent as the ratio 0.25.
			assertEquals(0.25f, seek.getFloatExtra(AudioService.INPUT_PARAM_SEEKING_RATIO, 0), 0.001f);
			service.withIntent(seek).startCommand(0, 4);
			for (int i = 0; i < 100 && AudioService.getLastCurrent() < 29000; i++) {
				tick();
			}
			// Allows 1 s of slack around 30000, since playback keeps advancing while the test
			// polls.
			assertEquals(30000, AudioService.getLastCurrent(), 1000);

			// Switching to the info tab hides the seek bar and sends one more command, after which
			// the service has stopped itself.
			activity.findViewById(R.id.btnInfo).performClick();
			assertEquals(View.GONE, seekBar.getVisibility());
			service.withIntent(nextService()).startCommand(0, 5);
			assertTrue(shadowOf(service.get()).isStoppedBySelf());
		} finally {
			service.destroy();
		}
		// After destroy, the static state reads as stopped.
		assertEquals(AudioService.STATE_STOPPED, AudioService.getState());
		// a seek that reaches a new service, after playback ended, finds no player
		Intent lateSeek = new Intent().putExtra(AudioService.INPUT_PARAM_ACTION, AudioService.ACTION_SEEKING);
		// The extras hold only the seeking action and no ratio; this run just has to complete
		// without throwing.
		Robolectric.buildService(AudioService.class, lateSeek).create().startCommand(0, 6).destroy();
	}

	/** A video card opens an installed player, or says there is none; a spacer row opens nothing. */
	@Test
	public void videoListOpensAnInstalledPlayerOrSaysThereIsNone() {
		activity.findViewById(R.id.btnVideo).performClick();
		ListView list = (ListView) activity.findViewById(R.id.listVideo);
		SampleContent.tap(list, 0);
		SampleContent.tap(list, list.getCount() - 1);
		// Tapping the spacer rows shows no alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SampleContent.tap(list, 1);
		// With nothing resolving the video intent, the app shows this message and starts no
		// activity.
		assertEquals(activity.getString(R.string.noVideoPlayerInstaller),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url("cz/media/clip.mp4")), "video/*");
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "org.example.player";
		player.activityInfo.name = "org.example.player.PlayerActivity";
		// Registers a resolver for exactly this ACTION_VIEW data and type, which makes a player
		// available.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, player);
		// Clicks position 1 through the shadow rather than with touch events.
		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url("cz/media/clip.mp4"), started.getDataString());
		assertEquals("video/*", started.getType());
	}

	private static void tick() throws InterruptedException {
		// A real sleep lets other threads progress, and the idle then runs the main-thread work
		// that became due.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent nextService() {
		// Throws if no service start was requested, because the intent is then null, and fails the
		// assertion if another service was requested.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AudioService.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String url(String path) {
		return "http://localhost:" + server.getPort() + "/" + path;
	}
}
