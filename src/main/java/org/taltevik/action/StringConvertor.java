/*
 * Passes the raw text through unchanged, so null stays null.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;

public class StringConvertor implements DataTypeAction {

	@Override
	public Object perform(ImportContext context, String value) {
		return value;
	}
}
