/*
 * Holds the collaborators, directories and flags that an import reads, both in Importer and
 * through ImportContext.getConfig(). Every setter stores its value with no checks. Importer calls
 * the object context and object factory, and the http client for remote URLs, without null tests,
 * so these must be set before such an import runs.
 */
package org.taltevik;

import java.io.File;

import org.taltevik.action.DataTypeActionRegister;

public class ImporterConfig {

	/**
	 * May stay null. Importer then sends no progress events and takes the target file name from
	 * the URL.
	 */
	private ImporterDelegate importerDelegate;
	private ObjectFactory objectFactory;
	private ObjectContext objectContext;
	private ImporterHttpClient importerHttpClient;
	
	private File appDataDir;
	private File tmpDir;

	/**
	 * When true, Importer deletes the whole download dir, including the fetched file, after the
	 * transaction returns normally.
	 */
	private boolean cleanIfSuccess;
	/**
	 * Built with the plain constructor here; defaultConfig() swaps it for
	 * DataTypeActionRegister.defaultRegister().
	 */
	private DataTypeActionRegister dataTypeActionRegister = new DataTypeActionRegister();

	public ObjectFactory getObjectFactory() {
		return objectFactory;
	}

	public void setObjectFactory(ObjectFactory objectFactory) {
		this.objectFactory = objectFactory;
	}

	public ObjectContext getObjectContext() {
		return objectContext;
	}

	public void setObjectContext(ObjectContext objectContext) {
		this.objectContext = objectContext;
	}

	public ImporterDelegate getImporterDelegate() {
		return importerDelegate;
	}

	public void setImporterDelegate(ImporterDelegate importerDelegate) {
		this.importerDelegate = importerDelegate;
	}

	public File getAppDataDir() {
		return appDataDir;
	}

	/**
	 * Sets the application data dir, where the import's commands move and download files.
	 */
	public void setAppDataDir(File appDataDir) {
		this.appDataDir = appDataDir;
	}
	
	public boolean isCleanIfSuccess() {
		return cleanIfSuccess;
	}

	public void setCleanIfSuccess(boolean cleanIfSuccess) {
		this.cleanIfSuccess = cleanIfSuccess;
	}

	public ImporterHttpClient getImporterHttpClient() {
		return importerHttpClient;
	}

	public void setImporterHttpClient(ImporterHttpClient fileFetcher) {
		this.importerHttpClient = fileFetcher;
	}

	public DataTypeActionRegister getDataTypeActionRegister() {
		return dataTypeActionRegister;
	}

	public void setDataTypeActionRegister(
			DataTypeActionRegister dataTypeActionRegister) {
		this.dataTypeActionRegister = dataTypeActionRegister;
	}

	public File getTmpDir() {
		return tmpDir;
	}

	public void setTmpDir(File tmpDirectory) {
		this.tmpDir = tmpDirectory;
	}
	
	/**
	 * Returns a new File on every call, e.g. tmpDir /tmp/imp gives /tmp/imp/unzip. Importer places
	 * each request's download dir under it. If tmpDir is null, the result is the relative path
	 * "unzip".
	 */
	public File getUnzipDir() {
		return new File(tmpDir, "unzip");
	}
	
	/**
	 * Only the action register is set to a non-null value. The dirs and the collaborators are left
	 * unset, and the explicit nulls match the field defaults.
	 */
	public static ImporterConfig defaultConfig() {
		ImporterConfig config = new ImporterConfig();
		config.setCleanIfSuccess(false);
		config.setDataTypeActionRegister(DataTypeActionRegister.defaultRegister());
		config.setImporterHttpClient(null);
		config.setImporterDelegate(null);
		config.setObjectContext(null);
		config.setObjectFactory(null);
		
		return config;
	}

}
