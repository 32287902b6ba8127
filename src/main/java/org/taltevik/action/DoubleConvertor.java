/*
 * Parses a decimal number and accepts a comma as the separator: "3,5" becomes 3.5.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;

public class DoubleConvertor implements DataTypeAction {

	@Override
	public Object perform(ImportContext context, String value) {
		return Double.parseDouble(value.replace(",", "."));
	}
}
