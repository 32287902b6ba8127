package org.taltevik.action;

import org.taltevik.ImportContext;

/**
 * Turns one raw string value into its typed form. Some implementations also queue a Command on the
 * context and return the string unchanged. Parse failures surface as ImporterException or as the
 * parser's own runtime exception.
 */
public interface DataTypeAction {

	/**
	 * @return		typed value
	 * @throws ImporterException
	 */
	Object perform(ImportContext context, String value);
}
