/*
 * Receives callbacks from Importer, which reports each PHASE code through onProgress with progress
 * 0, except while copying a local file.
 */
package org.taltevik;

import java.net.URL;
import java.util.Set;

public interface ImporterDelegate {
	
	int PHASE_INITIALIZING = 1;
	
	int PHASE_FETCHING = 2;

	int PHASE_UNZIPPING = 3;

	int PHASE_PARSING_XML = 4;

	int PHASE_LOADING_ENTITIES = 5;

	int PHASE_MERGING_ENTITIES = 6;

	int PHASE_PERFORMING_COMMANDS = 7;

	int PHASE_PERSISTING_ENTITIES = 8;

	void onProgress(int phase, int progress);

	void addData(Set data);

	void retreiveData(Set data);
	
	/**
	 * A null result makes Importer use the URL's own file name.
	 */
	String resolveImportFileName(URL dataUrl);
	
}
