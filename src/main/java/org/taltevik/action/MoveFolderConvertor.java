/*
 * Queues a move of the folder at this relative path into the app data directory; the value is
 * returned unchanged.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;
import org.taltevik.command.MoveFolderCommand;

public class MoveFolderConvertor implements DataTypeAction {

	@Override
	public Object perform(ImportContext context, String value) {
		context.getComamandList().add(new MoveFolderCommand(value));
		return value;
	}
}
