/*
 * Queues a download of the URL given in the value and returns the value unchanged; a malformed URL
 * fails during conversion with MALFORMED_URL.
 */
package org.taltevik.action;

import org.taltevik.ImportContext;
import org.taltevik.command.DownloadFileCommand;

public class DownloadFileConvertor implements DataTypeAction {

	@Override
	public Object perform(ImportContext context, String value) {
		context.getComamandList().add(new DownloadFileCommand(value));
		return value;
	}
}
