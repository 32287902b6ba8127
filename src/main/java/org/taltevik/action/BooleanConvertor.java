/*
 * Turns a numeric flag into a Boolean: "1" gives TRUE, while any other integer, such as "0" or
 * "2", gives FALSE.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;

public class BooleanConvertor implements DataTypeAction {

	@Override
	public Object perform(ImportContext context, String value) {
		return Integer.valueOf(value).intValue() == 1 ? Boolean.TRUE : Boolean.FALSE;
	}

}
