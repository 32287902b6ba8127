/*
 * Runs a data import for a URL given in the intent through an ImportAction held by the injected
 * ActionManager, showing a spinner while it works and finishing with RESULT_OK or RESULT_CANCELED.
 * The action outlives the activity: its id is saved with the instance state, and on recreation
 * that id is used to fetch the same action rather than start a new one. Between onResume and
 * onPause the activity is registered both as the action's listener and as its progress receiver.
 * onResume also reports an action that finished while nothing was listening, and reportAction maps
 * each outcome to a result or to a failure dialog.
 */
package cz.valvatec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.internal.Nullable;

import cz.valvatec.action.ActionListener;
import cz.valvatec.action.ActionManager;
import cz.valvatec.importer.ImportAction;
import cz.valvatec.importer.ImportProgressBroadcaster;
import cz.valvatec.utils.GuideUtils;

import org.taltevik.ImporterDelegate;
import org.taltevik.ImporterException;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectExtra;

public class ImportActivity extends RoboActivity implements ActionListener<ImportAction>, ImportProgressBroadcaster.ImportProgressReceiver {

    /**
     * Dialog ids handled by onCreateDialog; the last four are shown only from reportAction after a
     * failed import.
     */
    private static final int DIALOG_PROGRESS = 1;

    private static final int DIALOG_NO_CONNECTIVITY = 2;

    private static final int DIALOG_IMPORT_ERROR = 3;

    private static final int DIALOG_IMPORT_UNAUTHORIZED = 4;

    private static final int DIALOG_APPLICATION_UPDATE_AVAILABLE = 5;

    private static final String TAG = "ImportActivity";

    @Inject
    private ActionManager actionManager;

    /**
     * Current import; set to null after success so later onResume and onSaveInstanceState calls
     * leave it alone.
     */
    private ImportAction action;

    private ProgressDialog progressDialog = null;

    @InjectExtra("IN_URL")
    private String url;

    /**
     * Optional extras copied onto a new action in onCreate; the dialog title and message extras
     * feed the progress dialog.
     */
    @Nullable
    @InjectExtra(optional = true, value = "IN_GALLERY_CONTENT_GUID")
    private Long galleryContentGuid;

    @InjectExtra(optional = true, value = "IN_GALLERY_POINT_GUID")
    private Long galleryPointGuid;

    @InjectExtra(optional = true, value = "IN_DIALOG_MESSAGE")
    private String dialoMessage;

    @InjectExtra(optional = true, value = "IN_DIALOG_TITLE")
    private String dialogTitle;

    /**
     * When true, any failure finishes with RESULT_CANCELED instead of showing an error dialog.
     */
    @InjectExtra(optional = true, value = "IN_SUPRESS_ERROR_DIALOGS")
    private boolean supressErrorDialog;

    @InjectExtra(optional = true, value = "IN_XML_NAME")
    private String xmlName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.empty_layout);
        if (savedInstanceState != null) {
            // -1 means no action id was saved.
            final int actionId = savedInstanceState.getInt("actionId", -1);
            Log.d(TAG, "saved actionId=" + actionId);
            if (actionId != -1) {
                // Re-attaches to the action the manager still holds, so recreating the activity
                // does not restart the import.
                action = (ImportAction) actionManager.getAction(actionId);
            }
        }
        Log.d(TAG, "saved action=" + this.action);
        // A null from getAction for the saved id also leads here and starts a new import.
        if (action == null) {
            action = new ImportAction(actionManager);
            action.setUrl(this.url);
            action.setTmpDir(GuideUtils.getTmpDirectory());
            action.setAppDataDir(GuideUtils.getAppDataDirectory());
            action.setXmlFileName(this.xmlName);
            action.setGalleryContentGuid(galleryContentGuid);
            action.setGalleryPointGuid(galleryPointGuid);
            // The listener is registered through the manager before start, so the activity is
            // attached when the action begins.
            actionManager.registerListener(action.getActionId(), this);
            Log.d(TAG, "action listener registered actionId=" + action.getActionId());
            this.showDialog(DIALOG_PROGRESS);
            action.start();
            Log.d(TAG, "action started actionId=" + action.getActionId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (action != null) {
            action.registerListener(this);
            ImportProgressBroadcaster.register(action.getActionId(), this);
            Log.d(TAG, "action listener registered actionId=" + action.getActionId());
            // Takes the instance the manager currently holds for this id, so isDone reflects its
            // latest state.
            action = (ImportAction) actionManager.getAction(action.getActionId());
            // A change that happened while paused found no listener, because onPause unregisters
            // it; reporting here delivers that outcome.
            if (action.isDone()) {
                Log.d(TAG, "action is done actionId=" + action.getActionId());
                reportAction(action);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (action != null) {
            // Detaches both the listener and the progress receiver while paused; onResume
            // registers them again.
            action.unregisterListener(this);
            ImportProgressBroadcaster.unregister(action.getActionId());
            Log.d(TAG, "action listener unregistered actionId=" + action.getActionId());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstance()");
        if (action != null) {
            // Only the id is saved; onCreate looks the action up again by it.
            outState.putInt("actionId", action.getActionId());
            Log.d(TAG, "action saved actionId=" + action.getActionId());
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        Dialog result = null;
        switch (id) {
            case DIALOG_PROGRESS:
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Back cancels the spinner, but an outside touch does not; cancelling asks the
                // action to cancel.
                progressDialog.setCancelable(true);
                progressDialog.setTitle(resolveDialogTitle());
                progressDialog.setMessage(resolveDialogMessage());
                progressDialog.setCanceledOnTouchOutside(false);
                result = progressDialog;
                result.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (action != null) {
                            action.cancel();
                        }
                    }
                });
                break;
            case DIALOG_NO_CONNECTIVITY:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.noConnectionTitle);
                builder.setCancelable(false);
                // Yes closes with RESULT_OK and no with RESULT_CANCELED, both carrying the
                // original intent.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_CANCELED, getIntent());
                        dialog.cancel();
                        finish();
                    }
                });
                result = builder.create();
                break;
            case DIALOG_IMPORT_ERROR:
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setMessage(R.string.importDataError);
                b.setCancelable(false);
                // Same result mapping as the no-connectivity dialog: yes gives RESULT_OK, no gives
                // RESULT_CANCELED.
                b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
                b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_CANCELED, getIntent());
                        dialog.cancel();
                        finish();
                    }
                });
                result = b.create();
                break;
            case DIALOG_IMPORT_UNAUTHORIZED:
                final AlertDialog.Builder b2 = new AlertDialog.Builder(this);
                b2.setMessage(R.string.downloadDataUnathorized);
                b2.setCancelable(false);
                // The only button closes with RESULT_CANCELED.
                b2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                });
                result = b2.create();
                break;
            case DIALOG_APPLICATION_UPDATE_AVAILABLE:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage(R.string.applicationUpdateAvailable);
                builder2.setCancelable(false);
                // Accepting closes with RESULT_CANCELED and opens the market URL from resources;
                // declining returns RESULT_OK.
                builder2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();

                        Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.androidMarketURL)));
                        startActivity(updateIntent);
                    }
                });
                builder2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_OK, getIntent());
                        dialog.cancel();
                        finish();
                    }
                });
                result = builder2.create();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Both texts come from optional extras, with resource strings given as the alternatives to
     * GuideUtils.getNonEmptyString.
     */
    private String resolveDialogMessage() {
        return GuideUtils.getNonEmptyString(dialoMessage, getString(R.string.dataDownloadPhaseInitializing));
    }

    private String resolveDialogTitle() {
        return GuideUtils.getNonEmptyString(dialogTitle, getString(R.string.dataDownloadTitle));
    }

    @Override
    public void onProgress(final int phase, final int progress) {
        Log.d(TAG, "Progress: phase=" + phase + " progress=" + progress);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgressDialog(phase, progress);
            }
        });
    }

    /**
     * Only the phase changes the message: initializing and fetching have their own strings, and
     * any other phase shows the updating text. The progress value is never displayed, and nothing
     * happens before the progress dialog exists.
     */
    private void updateProgressDialog(final int phase, final int progress) {
        if (progressDialog != null) {
            if (phase == ImporterDelegate.PHASE_INITIALIZING) {
                progressDialog.setMessage(getString(R.string.dataDownloadPhaseInitializing));
            } else if (phase == ImporterDelegate.PHASE_FETCHING) {
                progressDialog.setMessage(getString(R.string.dataDownloadPhaseFetching));
            } else {
                progressDialog.setMessage(getString(R.string.dataDownloadPhaseUpdating));
            }
        }
    }

    @Override
    public void onActionChange(final ImportAction action) {
        Log.d(TAG, "onActionChange() actionId=" + action.getActionId());
        reportAction(action);
    }

    /**
     * Called from onActionChange and onResume. It closes the spinner, then on success clears
     * action and returns RESULT_OK. On failure it finishes with RESULT_CANCELED when error dialogs
     * are suppressed, or else shows the dialog for NO_CONNECTION_AVAILABLE, UNAUTHORIZED or
     * APPLICATION_UPDATE_AVAILABLE, with the generic import error dialog for other reasons. A
     * terminated action returns RESULT_CANCELED.
     */
    private void reportAction(ImportAction action) {
        Log.d(TAG, "reportAction() actionId=" + action.getActionId() + " state=" + action.getState() + " error=" + action.getErrorReason());
        dismissDialog(DIALOG_PROGRESS);
        Intent intent = getIntent();
        // Falling back to a new Intent means the success and termination results always carry an
        // intent.
        if (intent == null) {
            intent = new Intent();
        }
        if (action.isSuccess()) {
            this.action = null;
            setResult(RESULT_OK, intent);
            finish();
        } else if (action.isFailure()) {
            if (supressErrorDialog) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            } else if (action.getErrorReason() == ImporterException.Reason.NO_CONNECTION_AVAILABLE) {
                showDialog(DIALOG_NO_CONNECTIVITY);
            } else if (action.getErrorReason() == ImporterException.Reason.UNAUTHORIZED) {
                showDialog(DIALOG_IMPORT_UNAUTHORIZED);
            } else if (action.getErrorReason() == ImporterException.Reason.APPLICATION_UPDATE_AVAILABLE) {
                showDialog(DIALOG_APPLICATION_UPDATE_AVAILABLE);
            } else {
                showDialog(DIALOG_IMPORT_ERROR);
            }
        } else if (action.isTerminated()) {
            setResult(RESULT_CANCELED, intent);
            finish();
        } else {
            // Any state that is neither success, failure nor terminated is treated as a
            // programming error.
            throw new IllegalStateException("It should never happen");
        }

    }
}
