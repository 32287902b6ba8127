/*
 * Runs one file download from the URL in the "IN_URL" extra to the path in the
 * "IN_TARGET_FILE_PATH" extra through a DownloadFileAction held by ActionManager, showing a
 * spinner while it works. It saves the action id in instance state, so a recreated activity looks
 * the running action up again instead of starting another. The listener is registered in onResume
 * and dropped in onPause. Success finishes with RESULT_OK, termination finishes with
 * RESULT_CANCELED, and failure shows an error dialog whose OK button finishes with
 * RESULT_CANCELED.
 */
package cz.valvatec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;

import cz.valvatec.action.ActionListener;
import cz.valvatec.action.ActionManager;
import cz.valvatec.importer.DownloadFileAction;

import java.io.File;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectExtra;

public class DownloadFileActivity extends RoboActivity implements ActionListener<DownloadFileAction> {

  private static final String TAG = "ImportActivity";

  @InjectExtra(value = "IN_URL")
  private String url;

  @InjectExtra(value = "IN_TARGET_FILE_PATH")
  private String filePath;

  @Inject
  private ActionManager actionManager;

  private DownloadFileAction action;

  private ProgressDialog progressDialog = null;

  /**
   * Called when the activity is created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The RoboActivity superclass call injects the extras and actionManager, so it must run before
    // they are read below.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.empty_layout);

    // try load saved action id
    if (savedInstanceState != null) {
      // -1 marks that no action id was saved.
      int actionId = savedInstanceState.getInt("actionId", -1);
      Log.d(TAG, "saved actionId=" + actionId);
      if (actionId != -1) {
        action = (DownloadFileAction) actionManager.getAction(actionId);
      }
    }
    Log.d(TAG, "saved action=" + action);
    // Reached on a first start, or when no saved id was found or the manager returned no action
    // for it; only then is a new download set up and started.
    if (action == null) {
      // create new action
      action = new DownloadFileAction(actionManager);
      Log.d(TAG, "creating new action id=" + action.getActionId());

      // set action properties
      action.setUrl(url);
      action.setToFile(new File(filePath));

      // register action listener
      actionManager.registerListener(action.getActionId(), this);
      Log.d(TAG, "action listener registered actionId=" + action.getActionId());

      // show progress dialog
      showDialog(DIALOG_PROGRESS);

      // start action
      action.start();
      Log.d(TAG, "action started actionId=" + action.getActionId());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // register action listener if existing
    if (action != null) {
      action.registerListener(this);
      // Re-reads the action from the manager by id, then checks isDone, because a completion that
      // happened while paused was not delivered to the unregistered listener.
      action = (DownloadFileAction) actionManager.getAction(action.getActionId());

      // action is done
      if (action.isDone()) {
        Log.d(TAG, "action is done actionId=" + action.getActionId());
        reportAction(action);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // unregister action listener if existing
    if (action != null) {
      // A paused activity receives no changes; onResume picks up any completion that happened
      // meanwhile.
      action.unregisterListener(this);
      Log.d(TAG, "action listener unregistered actionId=" + action.getActionId());
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    Log.d(TAG, "onSaveInstance()");
    if (action != null) {
      // Read back in onCreate to reattach to the same action after recreation.
      outState.putInt("actionId", action.getActionId());
      Log.d(TAG, "action saved actionId=" + action.getActionId());
    }
  }


  /**
   * Dialog ids passed to showDialog and handled by onCreateDialog.
   */
  private static final int DIALOG_PROGRESS = 1;
  private static final int DOWNLOAD_ERROR = 2;
  private static final int DOWNLOAD_UNAUTHORIZED = 3;

  @Override
  protected Dialog onCreateDialog(int id) {
    super.onCreateDialog(id);

    Dialog dialog = null;

    switch (id) {
      case DIALOG_PROGRESS :
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back cancels the dialog and so the action, but touches outside it do not.
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.downloadingImage));
        dialog = progressDialog;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            // The action is null once reportAction has handled a success.
            if (action != null) {
              action.cancel();
            }
          }
        });
        break;
      case DOWNLOAD_ERROR :
        AlertDialog.Builder downloadDataErrorDialog = new AlertDialog.Builder(this);
        downloadDataErrorDialog.setMessage(R.string.downloadDataError);
        // Neither error dialog can be dismissed without OK, which ends the activity with
        // RESULT_CANCELED.
        downloadDataErrorDialog.setCancelable(false);
        downloadDataErrorDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
          }
        });
        dialog = downloadDataErrorDialog.create();
        break;
      case DOWNLOAD_UNAUTHORIZED :
        AlertDialog.Builder downloadDataUnauthorizedDialog = new AlertDialog.Builder(this);
        downloadDataUnauthorizedDialog.setMessage(R.string.downloadDataUnathorized);
        downloadDataUnauthorizedDialog.setCancelable(false);
        downloadDataUnauthorizedDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
          }
        });
        dialog = downloadDataUnauthorizedDialog.create();
        break;
    }

    return dialog;
  }

  /**
   * Every state change is passed to reportAction, which handles only finished states: success,
   * failure or terminated.
   */
  public void onActionChange(DownloadFileAction action) {
    Log.d(TAG, "onActionChange() actionId=" + action.getActionId());
    reportAction(action);
  }

  private void reportAction(DownloadFileAction action) {
    Log.d(TAG, "reportAction() actionId=" + action.getActionId() + " state=" + action.getState());

    // close progress dialog
    dismissDialog(DIALOG_PROGRESS);

    // fall back to an empty intent
    Intent intent = getIntent();
    if (intent == null) {
      intent = new Intent();
    }

    // action is success
    if (action.isSuccess()) {
      // Clearing the field makes onPause, onSaveInstanceState and the cancel listener skip the
      // finished action.
      this.action = null;

      setResult(RESULT_OK, intent);
      finish();
    } else if (action.isFailure()) {
      // Only the unauthorized error code gets its own message; every other code gets the generic
      // download error.
      if (action.getErrorCode() == DownloadFileAction.ERROR_CODE_UNAUTHORIZED_ACCESS) {
        // report downloading not authorized error
        showDialog(DOWNLOAD_UNAUTHORIZED);
      } else {
        // report downloading error
        showDialog(DOWNLOAD_ERROR);
      }
    } else if (action.isTerminated()) {
      setResult(RESULT_CANCELED, intent);
      finish();
    } else {
      // action is inactive or active
      throw new IllegalStateException("It should never happen");
    }
  }
}
