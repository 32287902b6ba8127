package org.taltevik.command;

import java.io.File;

import org.taltevik.ImportContext;
import org.taltevik.utils.IOUtils;

public class MoveFolderCommand implements Command {

	private final String path;

	public MoveFolderCommand(String path) {
		this.path = path;
	}

	@Override
	public void perform(ImportContext context) {
		System.out.println("Moving folder " + path);
		File sourceFile = new File(context.getDownloadDir(), path);
		File tagetFile = new File(context.getConfig().getAppDataDir(), path);
		IOUtils.ensureParentDirExists(tagetFile);
		System.out.println("Moving file " + sourceFile + " to " + tagetFile);
		sourceFile.renameTo(tagetFile);
	}

}
