package org.taltevik;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.taltevik.ImporterException.Reason;
import org.taltevik.action.DataTypeAction;
import org.taltevik.command.Command;
import org.taltevik.command.CommandList;
import org.taltevik.test.LocalHttpClient;
import org.taltevik.test.ObjectContextImpl;
import cz.valvatec.entity.ObjectFactoryImpl;
import org.taltevik.utils.IOUtils;
import org.taltevik.utils.IOUtils.IOProgress;
import org.taltevik.utils.ImportUtils;
import org.taltevik.utils.XMLUtils;
import org.taltevik.utils.XMLUtils.CommandElement;
import org.taltevik.utils.XMLUtils.CommandIterator;
import org.w3c.dom.Document;

/**
 * Runs one import in fixed phases: fetch, unzip, parse, load data types, then load, merge,
 * commands and persist inside one transaction.
 */
public class Importer {

	private final ImporterConfig config;

	public Importer(ImporterConfig config) {
		this.config = config;
	}
	
	/**
	 * Performs import of data sources defined in dataUrl.
	 * @param dataUrlPath URL of term archive.
	 * @param params Parameters used in dataUrl creation.
	 * @param xmlName Main xml file part from dataUrl. Must correspond with its
	 * contents.
	 */
	public void importData(String dataUrlPath, Parameters params, String xmlName) {
		/*
		 * Context is common for all operations. Context is holder of all
		 * information. :)
		 */
		final URL dataUrl = createUrl(dataUrlPath);
		// A fresh context per call keeps command lists from separate imports apart.
		final ImportContextImpl context = new ImportContextImpl();

		// Initialization of import.
		File unzipDir = config.getUnzipDir();
		// The download dir is keyed by URL and parameters, so repeating the same request reuses
		// and overwrites the same directory.
		File downloadDir = new File(unzipDir, ImportUtils.encodeRequest(
				dataUrl, params));
		context.setDownloadDir(downloadDir);

		publishDelegateEvent(ImporterDelegate.PHASE_INITIALIZING);

		// Fetch file from remote. It can be either remote or local file.
		final File targetFile = fetchFIle(dataUrl, params, downloadDir);

		File xmlFile = null;
		// The type comes only from the fetched file name's suffix, which may be a name supplied by
		// the delegate rather than the URL's.
		TargetFileType targetType = TargetFileType.fromFile(targetFile);
		switch (targetType) {
		case XML:
			/* In case when data import file is only xml file. */
			xmlFile = targetFile;
			break;
		case ZIP:
			/* In ZIP case xml file is extracted from the archive. */
			publishDelegateEvent(ImporterDelegate.PHASE_UNZIPPING);
			IOUtils.unzip(targetFile, downloadDir, null);
			// xmlName must name an entry at the archive root relative to downloadDir, or parsing
			// fails with XML_PARSING_ERROR.
			xmlFile = new File(downloadDir, xmlName);
			break;
		default:
			throw new ImporterException(Reason.UNKNOWN_TARGET_TYPE,
					"Unknown targetType " + targetType);
		}

		// Xml file must exist after this phase.
		// XML file is parsed and basic structural validation is performed.
		publishDelegateEvent(ImporterDelegate.PHASE_PARSING_XML);
		final Document doc = parseXML(xmlFile);

		// Definition of data types must be loaded before anything else.
		// Importer can then performs correct actions on data.
		publishDelegateEvent(ImporterDelegate.PHASE_LOADING_ENTITIES);
		// Data types are read before entities because every attribute and command value is
		// converted through the action for its type code.
		final DataTypes dataTypes = loadDataTypeDefinition(doc);

		/*
		 * Everything runs in transaction.
		 */
		config.getObjectContext().runInTransaction(new Runnable() {
			public void run() {

				// Load all entities defined in xml file.
				Entities entities = loadEntities(doc);

				/*
				 * Merging phase starts. In this phase each entity is examined if
				 * local timestamp is less than timestamp from xml file. If true
				 * xml data are used. In this phase data file performs database
				 * operations.
				 */
				publishDelegateEvent(ImporterDelegate.PHASE_MERGING_ENTITIES);
				// Merging must precede performCommands, since it registers per-entity commands
				// into the same list.
				mergeEntities(context, doc, entities, dataTypes);
				// Document-level commands are registered after entity commands, so they run after
				// them in the commands phase.
				registerCommands(context, dataTypes, XMLUtils.commandIterator(doc
						.getDocumentElement()));

				/*
				 * Commands phase of import. In this phase, commands are
				 * performed.
				 */
				publishDelegateEvent(ImporterDelegate.PHASE_PERFORMING_COMMANDS);
				performCommands(context);

				/*
				 * This phase performs persisting phase of database operation.
				 */
				publishDelegateEvent(ImporterDelegate.PHASE_PERSISTING_ENTITIES);
				// Persisting is last so that commands can still change entities before they are
				// written.
				persistEntities(entities);
			}
		});

		// If configured, the download dir (including the downloaded file) is
		// deleted after a successful import.
		if (config.isCleanIfSuccess())
			IOUtils.deleteDir(downloadDir);
	}

	/*
	 * Helper to invoke operation on ImporterDelegate. In case delegate is not
	 * set, nothing happens.
	 */
	private void publishDelegateEvent(int phase) {
		// Phase-only events always report progress 0.
		publishDelegateEvent(phase, 0);
	}

	private void publishDelegateEvent(int phase, int progress) {
		ImporterDelegate delegate = config.getImporterDelegate();
		if (delegate != null)
			delegate.onProgress(phase, progress);
	}

	/*
	 * Simple helper.
	 */
	private URL createUrl(String dataUrl) {
		try {
			return new URL(dataUrl);
		} catch (MalformedURLException e) {
			throw new ImporterException(Reason.MALFORMED_URL, "Malformed URL "
					+ dataUrl, e);
		}
	}

	/*
	 * Helper to parse xml file and create document.
	 */
	private Document parseXML(File xmlFile) {
		InputStream input = null;
		try {
			// Closed in finally even when parsing throws.
			input = new BufferedInputStream(new FileInputStream(xmlFile));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Feature failures are ignored so parsers lacking them still work, without the entity
			// restrictions.
			try {
				// External entities and DTDs are not resolved.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// Parser does not support these features.
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(input);
			// Merges adjacent text nodes so attribute and command values are read as single
			// strings.
			doc.getDocumentElement().normalize();
			return doc;
		} catch (Exception ex) {
			throw new ImporterException(Reason.XML_PARSING_ERROR,
					"Error while parsing xml file " + xmlFile, ex);
		} finally {
			IOUtils.closeStream(input);
		}
	}

	/*
	 * Load data type definitions from doc.
	 */
	private DataTypes loadDataTypeDefinition(final Document doc) {
		DataTypes dataTypes = new DataTypes();
		for (XMLUtils.DataTypeAttribute attribute : XMLUtils
				.attributeDataTypeIterator(doc)) {
			// Registering a name twice follows DataTypes.register; the last definition wins only
			// if it overwrites.
			dataTypes.register(attribute.getName(), attribute.getDataType());
		}
		return dataTypes;
	}

	/*
	 * Helper method for loading entities from doc.
	 */
	private Entities loadEntities(Document doc) {
		Entities entities = new Entities();
		for (XMLUtils.XmlEntity xmlEntity : XMLUtils.entityIterator(doc)) {
			// Interruption is checked per entity so a long load can be stopped; the exception
			// aborts the transaction.
			if (Thread.currentThread().isInterrupted())
				throw new ImporterException(Reason.INTERRUPTED);
			SyncObject entity = config.getObjectContext().loadEntity(
					xmlEntity.getEntityName(), xmlEntity.getGuid());
			// Entities missing locally are created from the guid, so every guid in the file is in
			// the map before merging.
			if (entity == null)
				entity = config.getObjectFactory().createEntity(
						xmlEntity.getEntityName(), xmlEntity.getGuid());
			entities.register(xmlEntity.getGuid(), entity);
		}
		return entities;
	}

	/*
	 * Performs merges of all entities mentioned in doc, skipping entities whose
	 * local timestamp is not older than the one in doc.
	 */
	private void mergeEntities(ImportContext context, Document doc,
			Entities entities, DataTypes dataTypes) {
		for (XMLUtils.XmlEntity xmlEntity : XMLUtils.entityIterator(doc)) {
			SyncObject entity = entities.get(xmlEntity.getGuid());
			Long xmlTimestamp = xmlEntity.getTimestamp();
			Long entityTimestamp = entity.getTimestamp();
			/*
			 * Import entity or not?
			 */
			if (xmlTimestamp != null && entityTimestamp != null
					&& (entityTimestamp >= xmlTimestamp))
				continue;
			/*
			 * Iterates all attributes of xml entity and updates entity.
			 */
			for (String attrName : xmlEntity.getAttributeNames()) {
				String attrValue = xmlEntity.getAttributeValue(attrName);
				Object value = performAction(context, dataTypes, attrName,
						attrValue);
				// The SyncObject base accepts only guid and timestamp; other attributes need
				// subclass support or throw CANNOT_UPDATE_PROPERTY.
				entity.updateProperty(attrName, value);
			}
			/*
			 * Register all commands from entities to command list. Commands
			 * should be executed only with entities that really changes thus in
			 * this place.
			 */
			registerCommands(context, dataTypes, xmlEntity.getCommands());
		}
	}

	/*
	 * Persisting phase. Entities are persisted in the order given by the
	 * entity comparator.
	 */
	private void persistEntities(Entities entities) {
		for (SyncObject entity : entities.getValues(config.getObjectFactory()
				.getEntityComparator())) {
			if (Thread.currentThread().isInterrupted())
				throw new ImporterException(Reason.INTERRUPTED);
			config.getObjectContext().persistEntity(entity);
		}
	}

	/*
	 * Passes every command element to the action of its data type.
	 */
	private void registerCommands(ImportContext context, DataTypes dataTypes,
			CommandIterator commandIterator) {
		// Command values go through performAction only for its side effects; the returned value is
		// dropped.
		for (CommandElement commadElement : commandIterator) {
			performAction(context, dataTypes, commadElement.getCommandName(),
					commadElement.getCommandValue());
		}
	}

	/* Performs all registered commands. */
	private void performCommands(ImportContextImpl context) {
		for (Command commad : context.getComamandList().getCommands()) {
			commad.perform(context);
		}
	}

	/*
	 * Performs action defined by DataTypeActionRegister.
	 */
	private Object performAction(ImportContext context, DataTypes dataTypes,
			String attrName, String attrValue) {
		// The attribute or command name must be known to dataTypes, and its code must map to an
		// action in the register.
		int dataTypeCode = dataTypes.getCode(attrName);
		DataTypeAction action = config.getDataTypeActionRegister().get(
				dataTypeCode);
		return action.perform(context, attrValue);
	}

	/*
	 * Local URLs are copied from the file system, remote ones are fetched by
	 * the http client.
	 */
	public File fetchFIle(URL dataUrl, Parameters params, File targetDir) {
		ImporterDelegate delegate = config.getImporterDelegate();
		// A delegate may override the target file name; null falls back to the name taken from the
		// URL.
		String targetFileName = delegate != null ? delegate
				.resolveImportFileName(dataUrl) : null;
		if (targetFileName == null)
			targetFileName = ImportUtils.extractFileName(dataUrl);
		File targetFile = new File(targetDir, targetFileName);

		if (ImportUtils.isLocalImport(dataUrl)) {
			// The local path is taken verbatim from the URL path, so percent-encoded characters
			// are not decoded.
			final File file = new File(dataUrl.getPath());
			IOProgress ioProgress = new IOProgress() {
				@Override
				public void onProgress(int progress) {
					publishDelegateEvent(ImporterDelegate.PHASE_FETCHING,
							progress);
				}

				@Override
				public long getTotalSize() {
					return file.length();
				}
			};
			IOUtils.copyFile(file, targetFile, ioProgress);
		} else if (ImportUtils.isRemoteImport(dataUrl)) {
			// Remote data is fetched with POST, sending params as the request data.
			config.getImporterHttpClient().post(dataUrl, targetFile, params,
					config.getImporterDelegate());
		} else {
			throw new ImporterException(Reason.PROTOCOL_NOT_DEFINED,
					"Protocol is not defined");
		}
		return targetFile;
	}

	/**
	 * Inner class so getConfig returns the importer's own config.
	 */
	private class ImportContextImpl implements ImportContext {

		private File downloadDir;

		public final CommandList commandList = new CommandList();

		@Override
		public ImporterConfig getConfig() {
			return config;
		}

		@Override
		public CommandList getComamandList() {
			return commandList;
		}

		public void setDownloadDir(File downloadDir) {
			this.downloadDir = downloadDir;
		}

		@Override
		public File getDownloadDir() {
			return downloadDir;
		}
	}
	
	public static void main(String[] args) throws Exception {
		ImporterConfig config = ImporterConfig.defaultConfig();
		config.setAppDataDir(new File("/home/someone/import/root"));
		config.setTmpDir(new File("/home/someone/import/download"));
		
		config.setObjectFactory(new ObjectFactoryImpl());
		config.setObjectContext(new ObjectContextImpl());
		config.setImporterHttpClient(new LocalHttpClient());
		
		Importer imp = new Importer(config);
		
		Parameters p = new Parameters();
		File file = new File("/home/someone/import/remote/root.zip");
		URI uri = file.toURI();
		uri.toURL();
		imp.importData(file.toURL().toString(), p, "main.xml");
		
	}

}
