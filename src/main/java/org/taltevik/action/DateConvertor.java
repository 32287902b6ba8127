/*
 * Parses text in day.month.year hour:minute:second form into a java.util.Date.
 */
package org.taltevik.action;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.taltevik.ImportContext;
import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;

public class DateConvertor implements DataTypeAction {

	private static SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	@Override
	public Object perform(ImportContext context, String value) {
		try {
			// Uses the default time zone; a ParseException is rethrown as DATA_FORMAT_ERROR, with
			// the rejected text in the message.
			return formatter.parse(value);
		} catch (ParseException e) {
			throw new ImporterException(Reason.DATA_FORMAT_ERROR, "Error while parsing date " + value, e);
		}
	}
}
