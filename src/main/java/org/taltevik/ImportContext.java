package org.taltevik;

import java.io.File;

import org.taltevik.command.CommandList;

/**
 * Importer context. Every running import procedure is assigned a context that
 * is basically holder of all intermediate objects. It also contains list of
 * command that are to be executed after everything is imported. Context
 * supplides access to config and download dir.
 * 
 * 
 * 
 */
public interface ImportContext {

	/**
	 * The returned list is filled during merging and command registration and read in the
	 * commands phase, so commands added after that phase never run.
	 */
	public CommandList getComamandList();

	public ImporterConfig getConfig();
	
	public File getDownloadDir();
	
}
