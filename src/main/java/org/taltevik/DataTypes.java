package org.taltevik;

import java.util.HashMap;
import java.util.Map;

import org.taltevik.ImporterException.Reason;

/**
 * Data type codes of attribute and command names declared in a content file.
 */
public class DataTypes {

	/**
	 * Keys are names exactly as declared, matched case-sensitively.
	 */
	private final Map<String, Integer> codes = new HashMap<String, Integer>();

	/**
	 * A name registered again gets the new code.
	 */
	public void register(String name, int code) {
		codes.put(name, code);
	}

	public int getCode(String name) {
		// There is no default code: an undeclared name throws UNKNOWN_DATA_TYPE.
		Integer code = codes.get(name);
		if (code == null)
			throw new ImporterException(Reason.UNKNOWN_DATA_TYPE,
					"No data type declared for " + name);
		return code;
	}

}
