/*
 * Parses a float and reads a comma as the decimal point: "2,25" gives 2.25f.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;

public class FloatConvertor implements DataTypeAction {

	@Override
	public Object perform(ImportContext context, String value) {
		return Float.parseFloat(value.replace(",", "."));
	}

}
