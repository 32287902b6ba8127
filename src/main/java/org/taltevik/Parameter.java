/*
 * Holds one immutable name and value pair; Parameters.concatValues joins them as name=value,
 * separated by '&'.
 */
package org.taltevik;

/**
 * One named request parameter, e.g. g[105]=3.
 */
public class Parameter {

	private final String name;

	private final String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
