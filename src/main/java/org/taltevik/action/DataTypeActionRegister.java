/*
 * Maps integer type codes to DataTypeAction converters; defaultRegister fills the standard codes,
 * and get looks one up, throwing UNKNOWN_DATA_TYPE when nothing usable is registered.
 */
package org.taltevik.action;

import java.util.HashMap;
import java.util.Map;

import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;

public class DataTypeActionRegister {

	/**
	 * Registering a code again replaces the earlier action.
	 */
	private Map<Integer, DataTypeAction> actions = new HashMap<Integer, DataTypeAction>();

	public void register(int code, DataTypeAction importerAction) {
		actions.put(code, importerAction);
	}

	public DataTypeAction get(int code) {
		DataTypeAction retValue = actions.get(code);
		// A code mapped to null, as code 7 is in defaultRegister, fails here just like an
		// unregistered code such as 10.
		if (retValue == null) {
			throw new ImporterException(Reason.UNKNOWN_DATA_TYPE, "No DataTypeAction registered - code=" + code);
		}
		return retValue;
	}

	public static DataTypeActionRegister defaultRegister() {
		DataTypeActionRegister register = new DataTypeActionRegister();
		// Codes 1 and 2 share the integer converter; codes 11 to 13 return the text unchanged but
		// also queue a file command on the context.
		register.register(0, new StringConvertor());	//string
		register.register(1, new IntegerConvertor());
		register.register(2, new IntegerConvertor());
		register.register(3, new LongConvertor());
		register.register(4, new DateConvertor());
		register.register(5, new DoubleConvertor());
		register.register(6, new FloatConvertor());
		register.register(7, null);
		register.register(8, new BooleanConvertor());
		register.register(9, new GuidConvertor());
		register.register(11, new DownloadFileConvertor());
		register.register(12, new MoveFileConvertor());
		register.register(13, new MoveFolderConvertor());
		return register;
	}
}
