package org.taltevik;

import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters in the order they were added.
 */
public class Parameters {

	private final List<Parameter> values = new ArrayList<Parameter>();

	public void add(Parameter parameter) {
		values.add(parameter);
	}

	/**
	 * Returns the backing list, so changes to it change these parameters.
	 */
	public List<Parameter> getValues() {
		return values;
	}

	/**
	 * Joins all parameters as name=value pairs separated by '&'; used to key the download
	 * dir of a request.
	 */
	public String concatValues() {
		// Nothing is encoded. g[105]=3 followed by x=1 gives "g[105]=3&x=1". No parameters give
		// "".
		StringBuilder b = new StringBuilder();
		for (Parameter parameter : values) {
			if (b.length() > 0)
				b.append("&");
			b.append(parameter.getName());
			b.append("=");
			b.append(parameter.getValue());
		}
		return b.toString();
	}

}
