package org.taltevik.command;

import java.io.File;

import org.taltevik.ImportContext;
import org.taltevik.utils.IOUtils;

public class MoveFileCommand implements Command {

	private final String path;

	public MoveFileCommand(String path) {
		this.path = path;
	}

	@Override
	public void perform(ImportContext context) {
		File sourceFile = new File(context.getDownloadDir(), path);
		File tagetFile = new File(context.getConfig().getAppDataDir(), path);
		IOUtils.ensureParentDirExists(tagetFile);
		System.out.println("Moving file " + sourceFile + " to " + tagetFile);
		sourceFile.renameTo(tagetFile);
	}

}
