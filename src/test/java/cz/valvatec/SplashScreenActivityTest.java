/*
 * Creates SplashScreenActivity under Robolectric and advances the main looper clock to check what
 * happens at launch. Preferences get set up, LanguageActivity opens at 2 s but not at 1.9 s, and
 * back finishes the splash without anything opening later. Missing storage shows an error dialog
 * whose button closes the splash and leaves the app uninitialised.
 */
package cz.valvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import cz.valvatec.utils.GuidePreferences;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Launch: SplashScreenActivity's first run, its 2 s minimum and its storage error. */
@RunWith(RobolectricTestRunner.class)
// The app's package is instrumented so that the splash's System.currentTimeMillis() follows the looper clock.
@Config(instrumentedPackages = "cz.valvatec")
public class SplashScreenActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void firstRunIsInitialisedAndOpensLanguageAfterTwoSeconds() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		GuidePreferences settings = SampleContent.inject(GuidePreferences.class);
		// The platform is already stored by setup, before the clock has moved.
		assertNotNull(settings.getGuidePlatform());

		// At 1900 ms initialisation is done, but the next screen has not been started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(settings.isApplicationInitialized());
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());

		// The further 100 ms reaches the 2000 ms mark, when LanguageActivity is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(LanguageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		splash.get().onBackPressed();
		assertTrue(splash.get().isFinishing());
		// Runs the lifecycle down to destroy, then advances 3 s, past the 2 s mark, so that any
		// start still pending would show.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void missingStorageShowsErrorAndStaysUninitialised() throws Exception {
		// Robolectric keeps a writable storage directory whatever the state; a file in its place lets no
		// app directory be made, as on a device without its card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowEnvironment.setExternalStorageDirectory(tmp.newFile("removed").toPath());
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.externalStorageError), shadowOf(dialog).getMessage().toString());
		assertFalse(SampleContent.inject(GuidePreferences.class).isApplicationInitialized());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The positive button finishes the splash.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}
