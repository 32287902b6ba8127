/*
 * Queues a move of the file at this relative path from the download directory to the app data
 * directory, and returns the path unchanged.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;
import org.taltevik.command.MoveFileCommand;

public class MoveFileConvertor implements DataTypeAction {

	@Override
	public Object perform(ImportContext context, String value) {
		context.getComamandList().add(new MoveFileCommand(value));
		return value;
	}
}
