/*
 * Drops the first character and parses the rest as a long: "X42" gives 42.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;

public class GuidConvertor implements DataTypeAction {

	@Override
	public Object perform(ImportContext context, String value) {
		return Long.valueOf(value.substring(1));
	}

}
