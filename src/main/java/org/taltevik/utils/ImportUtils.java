/*
 * URL helpers: a short request key built from the URL and its parameter values, the last path
 * segment as a file name, and protocol checks that tell file sources from http or https ones.
 */
package org.taltevik.utils;

import java.net.URL;

import org.taltevik.Parameters;

public class ImportUtils {

	public static String encodeRequest(URL url, Parameters params) {
		String urlString = url.toString() + "|" + params.concatValues();
		// The key is the decimal text of the absolute hash of "url|values".
		return String.valueOf(Math.abs(urlString.hashCode()));
	}

	public static String extractFileName(URL url) {
		String path = url.getPath();

		return path.substring(path.lastIndexOf("/") + 1);
	}

	public static boolean isLocalImport(URL url) {
		String protocol = url.getProtocol();
		return "file".equals(protocol);
	}

	public static boolean isRemoteImport(URL url) {
		String protocol = url.getProtocol();
		 return "http".equals(protocol) || "https".equals(protocol);
	}

}
