/*
 * The address is parsed when the command is built, so a malformed URL fails with MALFORMED_URL as
 * soon as it is queued. The transfer itself happens only when perform runs.
 */
package org.taltevik.command;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.taltevik.ImportContext;
import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;
import org.taltevik.Parameters;
import org.taltevik.utils.ImportUtils;

/**
 * Command downloads a file from remote server into the application data directory.
 */
public class DownloadFileCommand implements Command {
	
	private final URL url;

	public DownloadFileCommand(String path) {
		try {
			this.url = new URL(path);
		} catch (MalformedURLException e) {
			throw new ImporterException(Reason.MALFORMED_URL, path + " is not valid URL address", e);
		}
	}

	@Override
	public void perform(ImportContext context) {
		// For a URL whose path ends in /media/a.jpg, the target file is a.jpg in the app data
		// directory; any query string is not part of the path.
		String fileName = ImportUtils.extractFileName(url);
		File targetFile = new File(context.getConfig().getAppDataDir(), fileName);
		// The transfer goes through the configured client's post with empty Parameters, and the
		// configured delegate is passed along with it.
		context.getConfig().getImporterHttpClient().post(url, targetFile, new Parameters(), context.getConfig().getImporterDelegate());
	}
}
