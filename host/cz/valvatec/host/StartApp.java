package cz.valvatec.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in Robolectric, its host here, as Android does when the app's icon is tapped: resolves the
 * manifest's MAIN/LAUNCHER activity (or the activity named by -Dactivity=...), creates it with the real
 * application, runs the main looper on past the splash delay, creates each activity that the app starts in turn,
 * and prints every screen it reaches with the texts it shows. Not a test: run it with
 * mvn -B -q test-compile surefire:test@default-test -Dtest=StartApp
 * (the surefire execution lib, with -Dlib.test=StartApp, starts the scanner library's screens instead).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Makes the app see mounted external storage, as on a device whose storage is available,
		// so screens that check its state go on as usual.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application application = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity");
		// Null when the manifest has no MAIN/LAUNCHER activity; the loop then never runs and
		// nothing is printed.
		Intent intent = name == null ? application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())
				: new Intent().setClassName(application, name);
		while (intent != null) {
			// asSubclass throws ClassCastException when the named class is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Moves the main looper's clock three seconds on, running delayed messages too, so a
			// splash screen's delayed start of the next activity fires.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			System.out.println("Screen " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
			print(activity.getWindow().getDecorView());
			// Each started intent is returned once; null when this screen started nothing, which
			// ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(View view) {
		// Hidden or gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
