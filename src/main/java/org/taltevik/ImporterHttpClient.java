package org.taltevik;

import java.io.File;
import java.net.URL;

/**
 * 
 * Http client. Abstraction take care of all details of communication with
 * the remote server. Currently communication is based on HTTP protocol.
 * 
 * 
 */
public interface ImporterHttpClient {
	
	void close();

	/**
	 * Must write the response into target; the importer then reads that file.
	 */
	void post(URL url, File target, Parameters params, ImporterDelegate delegate);
	
	void get(URL url, File target, Parameters params, ImporterDelegate delegate);

}
