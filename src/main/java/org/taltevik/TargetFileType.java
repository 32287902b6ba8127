/*
 * Chooses how Importer treats a fetched file, going by its path suffix.
 */
package org.taltevik;

import java.io.File;

import org.taltevik.ImporterException.Reason;

public enum TargetFileType {

	XML, ZIP;

	public static TargetFileType fromFile(File targetFile) {
		TargetFileType type;
		String path = targetFile.getPath();
		// The suffix test is case-sensitive: a.zip gives ZIP, while A.ZIP or a.gz throws.
		if (path.endsWith(".zip")) {
			type = ZIP;
		} else if (path.endsWith(".xml")) {
			type = XML;
		} else {
			throw new ImporterException(Reason.UNKNOWN_TARGET_TYPE,
					"Unsupported type " + path);
		}
		return type;
	}

}
