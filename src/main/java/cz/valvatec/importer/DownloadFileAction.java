package cz.valvatec.importer;

import android.util.Log;

import cz.valvatec.action.AbstractAction;
import cz.valvatec.action.ActionExecutionContext;
import cz.valvatec.action.ActionManager;
import cz.valvatec.utils.GuideUtils;

import java.io.File;
import java.net.URL;

import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;

/**
 * Downloading file form server.
 */
public class DownloadFileAction extends AbstractAction {

	private static final String TAG = "DownloadFileAction";

	/**
	 * General error code, passed to client when downloading resource fails.
	 */
	public static final int ERROR_CODE_GENERAL = 1;

	/**
	 * Unauthorized access error code, passed to client, when unauthorized
	 * access exception is thrown from importer.
	 */
	public static final int ERROR_CODE_UNAUTHORIZED_ACCESS = 2;

	/** The url. */
	private String url;

	/** The file to download. */
	private File toFile;

	/** Error code of last occurred error. Consult with constants of this class */
	private int errorCode;

	/**
	 * Instantiates a new download file action.
	 * 
	 * @param actionManager
	 *            the action manager
	 */
	public DownloadFileAction(ActionManager actionManager) {
		super(actionManager);
	}

	/**
	 * Complete constructor. Creates copy of given action for specified action
	 * manager.
	 * 
	 * @param actionManager
	 *            action manager, which execute currently created action.
	 * @param right
	 *            action which should be copied.
	 */
	private DownloadFileAction(ActionManager actionManager, DownloadFileAction right) {
		// The copy also takes the last error code, so a copied action reports the same failure as
		// the action it was made from.
		super(actionManager, right);

		setUrl(right.getUrl());
		setToFile(right.getToFile());
		setErrorCode(right.getErrorCode());
	}

	@Override
	public DownloadFileAction makeCopy(ActionManager actionManager) {
		// The action manager stores and hands out copies made here; URL, target file and error
		// code carry over.
		return new DownloadFileAction(actionManager, this);
	}

	@Override
	protected void doExecute(ActionExecutionContext executionContext) throws Exception {

		Log.i(TAG, "Downloading file from " + url);

		GuideUtils.checkExternalStorageState(true);

		try {

			// With no connection, an ImporterException with NO_CONNECTION_AVAILABLE is thrown
			// inside the try block. The catch below then records it as ERROR_CODE_GENERAL.
			if (GuideUtils.checkConnection(executionContext.getAndroidContext())) {
				// No parameters and no progress delegate are passed, so this download reports no
				// progress.
				executionContext.getHttpClient().get(new URL(url), toFile, null, null);
			} else {
				throw new ImporterException(Reason.NO_CONNECTION_AVAILABLE);
			}

		} catch (ImporterException importerException) {

			Log.e(TAG, "Error while downloading file " + importerException.getReason(), importerException);

			// An interrupted download is rethrown as a plain InterruptedException, so the caller
			// sees a cancellation, not a failure. The error code is left unchanged in this case.
			if (importerException.getReason() == Reason.INTERRUPTED) {

				throw new InterruptedException();

			} else if (importerException.getReason() == Reason.UNAUTHORIZED) {

				// The error code is only written on failure. A successful run keeps whatever value
				// the previous run left.
				errorCode = ERROR_CODE_UNAUTHORIZED_ACCESS;
				throw importerException;

			} else {

				errorCode = ERROR_CODE_GENERAL;
				throw importerException;

			}

		}

		Log.i(TAG, "File downloaded");

	}

	/**
	 * Gets the url.
	 * 
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the url.
	 * 
	 * @param url
	 *            the new url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Gets the file to download.
	 * 
	 * @return the toFile
	 */
	public File getToFile() {
		return toFile;
	}

	/**
	 * Sets the file to download.
	 * 
	 * @param toFile
	 *            the toFile to set
	 */
	public void setToFile(File toFile) {
		this.toFile = toFile;
	}

	/**
	 * Gets the error code.
	 * 
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Sets the error code.
	 * 
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}
