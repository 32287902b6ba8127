/*
 * Parses a decimal long; bad text throws NumberFormatException rather than ImporterException.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;

public class LongConvertor implements DataTypeAction {
	@Override
	public Object perform(ImportContext context, String value) {
		return Long.valueOf(value);
	}
}
