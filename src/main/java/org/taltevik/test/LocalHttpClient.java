/*
 * An ImporterHttpClient that does nothing: post and get leave the target file untouched, and close
 * releases nothing, so code needing a client runs without any transfer.
 */
package org.taltevik.test;

import java.io.File;
import java.net.URL;

import org.taltevik.ImporterDelegate;
import org.taltevik.ImporterHttpClient;
import org.taltevik.Parameters;

public class LocalHttpClient implements ImporterHttpClient {
	
	public LocalHttpClient() {
	}

	@Override
	public void close() {
	}

	@Override
	public void post(URL url, File targetFile, Parameters params, ImporterDelegate importerDelegate) {
	}
	
	@Override
	public void get(URL url, File toFile, Parameters params, ImporterDelegate importerDelegate) {
	}
}
