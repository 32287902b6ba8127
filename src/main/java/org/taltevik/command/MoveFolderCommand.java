/*
 * Moves a folder, named by a relative path, from the download directory to the same relative place
 * under the app data directory. A single rename is tried first. When that fails, each child gets
 * its own MoveFolderCommand or MoveFileCommand built from the extended path, so the tree is merged
 * into whatever already sits at the target.
 */
package org.taltevik.command;

import java.io.File;

import org.taltevik.ImportContext;
import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;
import org.taltevik.utils.IOUtils;

public class MoveFolderCommand implements Command {

	private final String path;

	public MoveFolderCommand(String path) {
		this.path = path;
	}

	@Override
	public void perform(ImportContext context) {
		System.out.println("Moving folder " + path);
		File sourceFile = IOUtils.resolvePath(context.getDownloadDir(), path);
		File tagetFile = IOUtils.resolvePath(context.getConfig().getAppDataDir(), path);
		IOUtils.ensureParentDirExists(tagetFile);
		System.out.println("Moving file " + sourceFile + " to " + tagetFile);
		// Where it can't be renamed (e.g. an earlier import's folder is there) each item is moved
		// into the target folder; a missing folder fails.
		if (!sourceFile.renameTo(tagetFile)) {
			// list returns null when the source is not a readable directory, for example when it
			// does not exist.
			String[] names = sourceFile.list();
			if (names == null) {
				throw new ImporterException(Reason.INVALID_PATH, "Cannot move folder " + sourceFile + " to " + tagetFile);
			}
			for (String name : names) {
				// Child paths are joined with / and resolved again through resolvePath, so each
				// child is also checked to stay inside both base directories.
				String itemPath = path + "/" + name;
				Command item = new File(sourceFile, name).isDirectory() ? new MoveFolderCommand(itemPath) : new MoveFileCommand(itemPath);
				item.perform(context);
			}
		}
	}

}
