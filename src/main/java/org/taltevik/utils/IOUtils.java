/*
 * File-system helpers for the importer: quiet stream closing, buffered copying with percentage
 * progress, directory creation, zip extraction kept inside a target directory, relative-path
 * resolution under the same rule, and recursive deletion. copyFile and unzip both push bytes
 * through copyStream, turn failures into an ImporterException carrying their own reason, and close
 * their streams in finally. resolvePath reuses the zip-entry check, so moved import paths obey the
 * same containment rule as extracted entries.
 */
package org.taltevik.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;

public class IOUtils {

	/**
	 * Input stream safe closing
	 */
	public static void closeStream(InputStream stream) {
		// Null is accepted and ignored; a failure on close is swallowed, so cleanup in a finally
		// block cannot replace the original error.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Output stream safe closing
	 */
	public static void closeStream(OutputStream stream) {
		// Same contract as the input-stream overload.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}


	/**
	 * Creates the target's parent directories before the try, so that failure keeps its
	 * INVALID_PATH reason. Anything thrown during the copy, including an interrupt from
	 * copyStream, is rewrapped as CANNOT_COPY_FILE, and an existing target is overwritten.
	 */
	public static void copyFile(File source, File target, IOProgress ioProgress) {
		if (target.getParentFile() != null) {
			ensureDirExists(target.getParentFile());
		}
		InputStream stream = null;
		OutputStream outputStream = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(source));
			outputStream = new BufferedOutputStream(new FileOutputStream(target));
			copyStream(stream, outputStream, ioProgress);
			// Closing here flushes the buffer inside the try, so a flush failure is reported; any
			// error from the second close in finally is swallowed.
			outputStream.close();
		} catch (Exception e) {
			throw new ImporterException(Reason.CANNOT_COPY_FILE, "Error while copying file " + source + " -> " + target, e);
		} finally {
			closeStream(outputStream);
			closeStream(stream);
		}
	}

	/**
	 * Copy input stream data to output stream, reporting progress in percents.
	 *
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out, IOProgress ioProgress) throws IOException {
		// Reads in chunks of 1024 bytes; progress is tracked only when a reporter with a positive
		// total size is given.
		byte[] buffer = new byte[1024];
		int count = 0;

		long sizeRead = 0;
		long sizeTotal = ioProgress == null ? 0 : ioProgress.getTotalSize();
		int lastPublishedProgress = 0;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			// The flag is checked after each chunk is written, so a cancelled thread stops within
			// one buffer with INTERRUPTED; isInterrupted leaves the flag set.
			if (Thread.currentThread().isInterrupted()) {
				throw new ImporterException(Reason.INTERRUPTED);
			}
			if (ioProgress != null && sizeTotal > 0) {
				sizeRead += count;
				// Multiplying before dividing keeps integer precision: with a total of 2048 and
				// 1024 bytes read, the result is 100*1024/2048 = 50. Only a rise is published, so
				// each percent is reported at most once, and values above 100 appear if more bytes
				// arrive than the declared total.
				int percent = (int) (100 * sizeRead / sizeTotal);
				if (lastPublishedProgress < percent) {
					ioProgress.onProgress(lastPublishedProgress = percent);
				}
			}
		}
	}

	/**
	 * Ensures that parent directory of passed file exists.
	 * If necessary then creates all directories in path
	 */
	public static void ensureParentDirExists(File file) {
		// A file with no parent component, such as a bare name, needs nothing created.
		File parentDir = file.getParentFile();
		if (parentDir != null) {
			ensureDirExists(parentDir);
		}
	}

	/**
	 * Ensures that directory path exists.
	 * If necessary then creates all directories in path
	 */
	public static void ensureDirExists(File directory) {
		// An existing directory returns at once; a plain file at the path and a failed mkdirs are
		// reported separately, both as INVALID_PATH.
		if (!directory.exists() || !directory.isDirectory()) {
			if (directory.exists() && !directory.isDirectory()) {
				throw new ImporterException(Reason.INVALID_PATH, "Target directory is not a directory" + directory);
			}
			if (!directory.mkdirs()) {
				throw new ImporterException(Reason.INVALID_PATH, "Cannot create full dir path for " + directory);
			}
		}
	}

	/**
	 * Unzip file into target directory. Overwrites target files.
	 */
	public static void unzip(File file, File directory, IOProgress ioProgress) {
		ZipInputStream zipIn = null;
		OutputStream zipOut = null;
		try {
			 zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
			ZipEntry ze = null;
			while ((ze = zipIn.getNextEntry()) != null) {
				// Each entry name is checked before anything is written for it, so a name such as
				// ../x aborts the unzip; files already extracted before that entry stay on disk.
				File zipItem = resolveZipEntry(directory, ze.getName());
				if (ze.isDirectory()) {
					ensureDirExists(zipItem);
				} else {
					ensureParentDirExists(zipItem);
					// At most one entry's output stream is open at a time; it is closed before the
					// next entry, and finally closes it if an error cut the loop short.
					zipOut = new BufferedOutputStream(new FileOutputStream(zipItem));
					// copyStream restarts its byte count and last percent for each entry, so a
					// shared reporter sees percentages climb from zero again per file, measured
					// against the same total.
					copyStream(zipIn, zipOut, ioProgress);
					zipOut.close();
				}
			}
		} catch (Exception e) {
			// Every failure, including directory errors that are already INVALID_PATH, is reported
			// as UNZIPPING_ERROR naming the archive.
			throw new ImporterException(Reason.UNZIPPING_ERROR, "Error while unzipping file " + file, e);
		} finally {
			closeStream(zipOut);
			closeStream(zipIn);
		}
	}

	/**
	 * Resolves zip entry name against target directory, requiring the result to stay inside it.
	 */
	private static File resolveZipEntry(File directory, String name) throws IOException {
		File item = new File(directory, name);
		// Canonical paths resolve .. segments and symbolic links, so containment is judged on the
		// real locations.
		String basePath = directory.getCanonicalPath();
		String itemPath = item.getCanonicalPath();
		// Appending the separator keeps a sibling such as /data/app2 from passing as inside
		// /data/app; a name resolving to the directory itself is allowed.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!itemPath.equals(basePath) && !itemPath.startsWith(prefix)) {
			throw new ImporterException(Reason.UNZIPPING_ERROR, "Zip entry is outside of target directory: " + name);
		}
		return item;
	}

	/**
	 * Resolves a path of the imported data against a directory, requiring the result to stay inside it.
	 */
	public static File resolvePath(File directory, String path) {
		try {
			// Any failure, whether an IOException from canonicalization or an escape from the
			// directory, becomes INVALID_PATH; resolving ../x against the download directory fails
			// here.
			return resolveZipEntry(directory, path);
		} catch (Exception e) {
			throw new ImporterException(Reason.INVALID_PATH, "Path is outside of " + directory + ": " + path, e);
		}
	}

	/**
	 * Delete tree of files.
	 */
	public static boolean deleteDir(File dir) {
		// Children are deleted depth first, and the walk stops at the first one that cannot be
		// removed, returning false and leaving the rest; a plain file is deleted directly.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * getTotalSize supplies the expected byte count; returning zero or less turns percentage
	 * reporting off in copyStream.
	 */
	public interface IOProgress {
		long getTotalSize();

		void onProgress(int percents);
	}
}
