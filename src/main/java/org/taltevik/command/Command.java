package org.taltevik.command;

import org.taltevik.ImportContext;

/**
 * Work registered during merging and performed in the commands phase of an import.
 */
public interface Command {

	/**
	 * Runs only during the commands phase, with the context of the import that registered it.
	 */
	void perform(ImportContext context);

}
