package org.taltevik.command;

import java.io.File;

import org.taltevik.ImportContext;
import org.taltevik.utils.IOUtils;

/**
 * Moves a file from its relative path under the download dir to the same relative path under the
 * app data dir.
 */
public class MoveFileCommand implements Command {

	private final String path;

	public MoveFileCommand(String path) {
		this.path = path;
	}

	@Override
	public void perform(ImportContext context) {
		// resolvePath throws INVALID_PATH when a path like "../x" would land outside either
		// directory.
		File sourceFile = IOUtils.resolvePath(context.getDownloadDir(), path);
		File tagetFile = IOUtils.resolvePath(context.getConfig().getAppDataDir(), path);
		IOUtils.ensureParentDirExists(tagetFile);
		System.out.println("Moving file " + sourceFile + " to " + tagetFile);
		// Where it can't be renamed (e.g. another file system) the file is copied; a missing file fails.
		if (!sourceFile.renameTo(tagetFile)) {
			IOUtils.copyFile(sourceFile, tagetFile, null);
		}
	}

}
