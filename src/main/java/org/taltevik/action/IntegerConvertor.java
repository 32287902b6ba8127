/*
 * Parses a decimal int; text that isn't one throws NumberFormatException, not ImporterException.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;

public class IntegerConvertor implements DataTypeAction {
	@Override
	public Object perform(ImportContext context, String value) {
		return Integer.valueOf(value);
	}
}
