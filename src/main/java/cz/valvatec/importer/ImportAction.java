package cz.valvatec.importer;

import android.util.Log;

import cz.valvatec.action.AbstractAction;
import cz.valvatec.action.ActionExecutionContext;
import cz.valvatec.action.ActionManager;
import cz.valvatec.entity.GalleryContent;
import cz.valvatec.entity.GalleryContentDao;
import cz.valvatec.entity.GalleryGuide;
import cz.valvatec.entity.GalleryGuideGalleryPoint;
import cz.valvatec.entity.GalleryPoint;
import cz.valvatec.entity.GalleryPointDao;
import cz.valvatec.entity.GalleryPointMediaCard;
import cz.valvatec.entity.GuideEntity;
import cz.valvatec.entity.MediaCard;
import cz.valvatec.entity.ObjectFactoryImpl;
import cz.valvatec.utils.GuideUtils;

import java.io.File;
import java.net.URL;
import java.util.Set;

import org.taltevik.Importer;
import org.taltevik.ImporterConfig;
import org.taltevik.ImporterDelegate;
import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;
import org.taltevik.Parameter;
import org.taltevik.Parameters;
import org.taltevik.utils.ImportUtils;

/**
 * Import action, run in background. Import (including downloading) of remote
 * data.
 */
public class ImportAction extends AbstractAction {

	/** Logging tag. Name of the class, used for cleaner log tracing. */
	private static final String TAG = "ImportAction";

	/**
	 * Url of remote file, containing imported data. Import action connects to
	 * server or whatever data source imports data from.
	 */
	private String url;

	/**
	 * Directory for application data.
	 */
	private File appDataDir;

	/**
	 * Directory for temporary files used during import process.
	 */
	private File tmpDir;

	/**
	 * Name of main xml description of data, passed to the importer.
	 */
	private String xmlFileName = GuideUtils.OVERALL_UPDATE_XML_FILENAME;

	/**
	 * Instance should be completed after importing fails and has an value.
	 * Action has reference to reason, why import failed. UI can use this
	 * reference to render appropriate view or text message related to situation
	 * reason.
	 */
	private ImporterException.Reason errorReason;

	/**
	 * Identifier of gallery point, which is downloaded, if was specified.
	 * Otherwise can be null
	 */
	private Long galleryPointGuid;

	/**
	 * Identifier of gallery content, which is downloaded when no gallery point
	 * identifier is specified.
	 */
	private Long galleryContentGuid;

	/**
	 * Only constructor, taking instance of action manager.
	 *
	 * @param actionManager
	 *            action manager, which is used to execute action
	 */
	public ImportAction(ActionManager actionManager) {
		super(actionManager);
	}

	/**
	 * Creates a new object copy, used by action manager thus action objects are
	 * used in different action managers.
	 *
	 * @param actionManager
	 *            action manager, whicha copy is related to.
	 * @param copy
	 *            action, which is related to.
	 *
	 */
	private ImportAction(ActionManager actionManager, ImportAction copy) {

		// The copy keeps the last error reason along with the configuration.
		super(actionManager, copy);

		setUrl(copy.getUrl());
		setTmpDir(copy.getTmpDir());
		setAppDataDir(copy.getAppDataDir());
		setXmlFileName(copy.getXmlFileName());
		setErrorReason(copy.getErrorReason());
		setGalleryContentGuid(copy.getGalleryContentGuid());
		setGalleryPointGuid(copy.getGalleryPointGuid());

	}

	@Override
	public ImportAction makeCopy(ActionManager actionManager) {
		return new ImportAction(actionManager, this);
	}

	@Override
	protected void doExecute(ActionExecutionContext executionContext) throws Exception {

		Log.i(TAG, "Import execution start");

		GuideUtils.checkExternalStorageState(true);

		try {

			// Local imports skip the connectivity check; only remote URLs need a connection. A
			// malformed URL throws before any import starts.
			if (!ImportUtils.isRemoteImport(new URL(url))
					|| GuideUtils.checkConnection(executionContext.getAndroidContext())) {

				ImporterConfig importerConfig = ImporterConfig.defaultConfig();
				importerConfig.setAppDataDir(appDataDir);
				importerConfig.setTmpDir(tmpDir);
				importerConfig.setObjectFactory(new ObjectFactoryImpl());
				// Each run gets a new database session for the imported objects.
				importerConfig.setObjectContext(new ObjectContextImpl(executionContext.getGuideDB().newSession()));
				importerConfig.setImporterHttpClient(executionContext.getHttpClient());
				importerConfig.setImporterDelegate(new ImporterDelegate() {

					@Override
					public void onProgress(int phase, int progress) {
						// Progress is broadcast under this action's id, so listeners can tell
						// parallel imports apart.
						ImportProgressBroadcaster.publish(ImportAction.this.getActionId(), phase, progress);
					}

					@Override
					public void addData(Set dataSet) {
						// do nothing
					}

					@Override
					public String resolveImportFileName(URL fileUrl) {
						// Every downloaded file is stored as package.zip, whatever its URL.
						return "package.zip";
					}

					@Override
					public void retreiveData(Set dataSet) {
						// do nothing
					}
				});

				Importer imp = new Importer(importerConfig);

				Parameters params = new Parameters();
				// Collects guid and version pairs of locally stored entities into the request
				// parameters before the import starts.
				appendDBGuids(executionContext, params);

				imp.importData(url, params, xmlFileName);

			} else {
				throw new ImporterException(Reason.NO_CONNECTION_AVAILABLE);
			}

		} catch (ImporterException importerException) {
			Log.i(TAG, "Error while importing data " + importerException.getReason(), importerException);
			// The reason is recorded for every importer failure, interruption included. A
			// successful run leaves the previous reason in place.
			errorReason = importerException.getReason();

			if (importerException.getReason() == Reason.INTERRUPTED) {
				// Interruption reaches the caller as a plain InterruptedException, not as an
				// import failure.
				throw new InterruptedException();
			}
			throw importerException;

		}

		Log.i(TAG, "Data imported");

	}

	/**
	 * Appends to parameter container all affected data from db.
	 *
	 * @param executionContext
	 *            the execution context
	 * @param parameters
	 *            the parameters
	 */
	private void appendDBGuids(final ActionExecutionContext executionContext, final Parameters parameters) {

		// A gallery point id takes precedence over a content id. If both are null, no guid
		// parameters are sent.
		if (galleryPointGuid != null) {
			GalleryPointDao galleryPointDao = executionContext.getGuideDB().newSession().getGalleryPointDao();
			GalleryPoint galleryPoint = galleryPointDao.loadByRowId(galleryPointGuid);
			addGalleryPointTree(parameters, galleryPoint);
		} else if (galleryContentGuid != null) {
			GalleryContentDao galleryContentDao = executionContext.getGuideDB().newSession().getGalleryContentDao();
			GalleryContent galleryContent = galleryContentDao.loadByRowId(galleryContentGuid);
			appendGuids(galleryContent, parameters);
			for (GalleryGuide galleryGuide : galleryContent.getGalleryGuides()) {
				// Deleted entities are skipped together with everything below them.
				if (GuideUtils.isNotDeleted(galleryGuide)) {
					appendGuids(galleryGuide, parameters);
					for (GalleryGuideGalleryPoint galleryGuideGalleryPoint : galleryGuide.getGalleryGuideGalleryPoints()) {
						if (GuideUtils.isNotDeleted(galleryGuideGalleryPoint)) {
							appendGuids(galleryGuideGalleryPoint, parameters);
							addGalleryPointTree(parameters, galleryGuideGalleryPoint.getGalleryPoint());
						}
					}
				}
			}
		}

	}

	/**
	 * Adds gallery point and its media cards to parameters collection.
	 *
	 * @param parameters
	 *            a parameters collection, where are guids written to
	 * @param galleryPoint
	 *            a gallery point, whose guids and media card guids are
	 *            written
	 */
	private void addGalleryPointTree(Parameters parameters, GalleryPoint galleryPoint) {

		if (GuideUtils.isNotDeleted(galleryPoint)) {
			appendGuids(galleryPoint, parameters);

			for (GalleryPointMediaCard galleryPointMediaCard : galleryPoint.getGalleryPointMediaCards()) {
				if (GuideUtils.isNotDeleted(galleryPointMediaCard)) {
					appendGuids(galleryPointMediaCard, parameters);
					MediaCard mediaCard = galleryPointMediaCard.getMediaCard();
					if (GuideUtils.isNotDeleted(mediaCard)) {
						appendGuids(mediaCard, parameters);
					}
				}
			}
		}

	}

	/**
	 * Appends guid of entity and its version to parameters collection.
	 *
	 * @param entity
	 *            the entity object, which is used to append guids about
	 * @param parameters
	 *            the parameters collection, where are guids append to
	 */
	private void appendGuids(GuideEntity entity, Parameters parameters) {

		StringBuilder b = new StringBuilder();
		b.setLength(0);
		b.append("g[");
		b.append(entity.getGuid());
		b.append("]");

		// Each entry is named g[guid] and carries the entity version as its value; for example,
		// guid 42 becomes the parameter g[42].
		parameters.add(new Parameter(b.toString(), entity.getVersion()));

	}

	/**
	 * Getter for (remote) url of imported file.
	 *
	 * @return url, which specify (remote) imported file.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Setter for location of zip file, which contains xml main file.
	 *
	 * @param url
	 *            location of zip, which contains xml main to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Getter for application's permanent data directory.
	 *
	 * @return a directory, which contain permanent application data
	 */
	public File getAppDataDir() {
		return appDataDir;
	}

	/**
	 * Setter to application's permanent data directory.
	 *
	 * @param appDataDir
	 *            a directory, which contain permanent application data
	 */
	public void setAppDataDir(File appDataDir) {
		this.appDataDir = appDataDir;
	}

	/**
	 * Getter to directory for temporary files.
	 *
	 * @return the tmpDir a directory, which contains temporary files with
	 *         application data
	 */
	public File getTmpDir() {
		return tmpDir;
	}

	/**
	 * Setter to application's temporary data directory.
	 *
	 * @param tmpDir
	 *            a directory, which contains temporary files with application
	 *            data
	 */
	public void setTmpDir(File tmpDir) {
		this.tmpDir = tmpDir;
	}

	/**
	 * Gets the xml file name. This file is descriptor of remote import, which
	 * is downloaded.
	 *
	 * @return the xmlFileName. This file is descriptor of remote import, which
	 *         is downloaded.
	 */
	public String getXmlFileName() {
		return xmlFileName;
	}

	/**
	 * Sets the xml file name. This file is descriptor of remote import, which
	 * is downloaded.
	 *
	 * @param xmlFileName
	 *            the xmlFileName. This file is descriptor of remote import,
	 *            which is downloaded.
	 */
	public void setXmlFileName(String xmlFileName) {
		this.xmlFileName = xmlFileName;
	}

	/**
	 * Gets the error reason. If error occur during import, get its specific
	 * reason and inform UI to show appropriate message to the user. Both
	 * connection problems or other errors can occur. User should have
	 * distinction.
	 *
	 * @return the errorReason
	 */
	public ImporterException.Reason getErrorReason() {
		return errorReason;
	}

	/**
	 * Sets the error.
	 *
	 * @param errorReason
	 *            the errorReason to set
	 */
	public void setErrorReason(ImporterException.Reason errorReason) {
		this.errorReason = errorReason;
	}

	/**
	 * Gets identifier of gallery point, which is downloaded only. If null,
	 * whole gallery content is downloaded.
	 *
	 * @return identifier of gallery point, which is downloaded only.
	 */
	public Long getGalleryPointGuid() {
		return galleryPointGuid;
	}

	/**
	 * Sets identifier of gallery point, which is downloaded only. If null,
	 * whole gallery content is downloaded.
	 *
	 * @param galleryPointGuid
	 *            the new gallery point identifier, which is downloaded only. If
	 *            null, whole gallery content is downloaded.
	 */
	public void setGalleryPointGuid(Long galleryPointGuid) {
		this.galleryPointGuid = galleryPointGuid;
	}

	/**
	 * @return the galleryContentGuid Identifier of {@link GalleryContent},
	 *         used when {@link #getGalleryPointGuid()} is null
	 */
	public Long getGalleryContentGuid() {
		return galleryContentGuid;
	}

	/**
	 * @param galleryContentGuid
	 *            the galleryContentGuid to set. It is used when no gallery
	 *            point identifier is set.
	 */
	public void setGalleryContentGuid(Long galleryContentGuid) {
		this.galleryContentGuid = galleryContentGuid;
	}

}
