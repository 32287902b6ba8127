/*
 * Closes streams while logging a close failure instead of throwing it, and copies an entire input
 * stream into a file, closing both streams afterwards whatever happens.
 */
package cz.valvatec.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
	private static final String TAG = "IOUtils";

	public static void closeInputStream(InputStream is) {
		if (is != null)
			try {
				is.close();
			} catch (IOException e) {
				Log.w(TAG, "Error while closing inputstream", e);
			}
	}

	public static void closeOutputStream(OutputStream os) {
		if (os != null)
			try {
				os.close();
			} catch (IOException e) {
				Log.w(TAG, "Error while closing outputstream", e);
			}
	}

	/**
	 * Takes ownership of is, which is closed on return even after a failure. Any error, including
	 * an unreadable source or an unwritable target, is rethrown as an unchecked RuntimeException.
	 */
	public static void copyFile(InputStream is, File tofile) {
		OutputStream os = null;
		try {
			byte[] buff = new byte[1024];
			os = new BufferedOutputStream(new FileOutputStream(tofile));
			int size;
			// read returns -1 at end of stream, and only the first size bytes of the buffer are
			// valid on each pass.
			while ((size = is.read(buff)) != -1) {
				os.write(buff, 0, size);
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot copy asset files", e);
		} finally {
			closeInputStream(is);
			closeOutputStream(os);
		}
	}
}
