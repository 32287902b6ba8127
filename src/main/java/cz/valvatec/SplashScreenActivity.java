/*
 * Shows a splash layout, records the device platform size in preferences, and after half a second
 * either launches the language screen or first runs a one-time setup that checks the app data
 * directory. The setup marks the app initialized only when that directory exists. Otherwise it
 * shows a non-cancelable error dialog whose button finishes the activity. Each launch path goes
 * through startApp, which keeps the splash visible for at least MIN_SHOWTIME_PERIOD milliseconds
 * counted from onCreate.
 */
package cz.valvatec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.inject.Inject;

import cz.valvatec.utils.ActivityLauncher;
import cz.valvatec.utils.GuidePreferences;
import cz.valvatec.utils.GuideUtils;

import java.io.File;

import roboguice.activity.RoboActivity;

public class SplashScreenActivity extends RoboActivity {

    private static final String TAG = "SplashScreenActivity";

    /**
     * Minimum total time in milliseconds the splash stays on screen, measured from startTime
     * rather than from the 500 ms check.
     */
    private static final int MIN_SHOWTIME_PERIOD = 2000;

    private static final int DIALOG_SETUP_ERROR = 1;
    private static final int DIALOG_EXTERNAL_STORAGE_ERROR = 2;

    @Inject
    private GuidePreferences settings;

    /**
     * Taken before super.onCreate so layout inflation and setup time count toward the minimum show
     * time.
     */
    private long startTime;

    /**
     * Created in onCreate on the main thread, so both delayed runnables run on the UI thread and
     * can be cleared together in onDestroy.
     */
    private Handler handler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_layout);

        settings.setGuidePlatform(GuideUtils.resolvePlatformSize(this));

        handler = new Handler();
        // The initialization flag is read after a fixed 500 ms delay: on first launch setupApp
        // runs, and later launches go straight to startApp.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (settings.isApplicationInitialized()) {
                    startApp();
                } else {
                    setupApp();
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash (Back) drops the pending check and start, so nothing opens after it.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Returns null for any id other than the two error dialogs, so showDialog is only called
        // with those constants.
        super.onCreateDialog(id);

        Dialog dialog = null;
        switch (id) {
        case DIALOG_SETUP_ERROR:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.setupAppError);
            // Not cancelable, so Back cannot dismiss the error and leave the splash open with
            // nothing posted; the only way out is the button, which finishes the activity.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    SplashScreenActivity.this.setResult(RESULT_OK, getIntent());
                    finish();
                }
            });

            dialog = builder.create();
            break;

        case DIALOG_EXTERNAL_STORAGE_ERROR:
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setMessage(R.string.externalStorageError);
            builder2.setCancelable(false);
            builder2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    SplashScreenActivity.this.setResult(RESULT_OK, getIntent());
                    finish();
                }
            });

            dialog = builder2.create();
            break;

        default:
            break;
        }

        return dialog;
    }

    private void startApp() {
        // Example: if the check ran 700 ms after onCreate, launching waits 1300 ms more; once 2000
        // ms or more have passed, the launch is immediate.
        long timeSpentInHere = System.currentTimeMillis() - startTime;

        if (timeSpentInHere < MIN_SHOWTIME_PERIOD) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    doStartApp();
                }
            }, MIN_SHOWTIME_PERIOD - timeSpentInHere);
        } else {
            doStartApp();
        }
    }

    private void doStartApp() {
        final ActivityLauncher.LanguageActivityLauncher launcher = new ActivityLauncher.LanguageActivityLauncher();
        launcher.call(this);
        // Finishing removes the splash, so Back from the launched screen does not return here.
        finish();
    }

    private void setupApp() {
        try {
            // Any exception while resolving the directory is handled the same way as a missing
            // directory.
            File appDataDir = GuideUtils.getAppDataDirectory();

            if (!appDataDir.exists()) {
                Log.e(TAG, "Error while checking external storage");
                showDialog(DIALOG_EXTERNAL_STORAGE_ERROR);
                return;
            }
        } catch (Exception pce) {
            Log.e(TAG, "Error while checking external storage");
            showDialog(DIALOG_EXTERNAL_STORAGE_ERROR);
            return;
        }

        // Set only after the directory check passes, so a failed check is repeated on the next
        // launch.
        settings.setApplicationInitialized(true);
        startApp();
    }
}
