/*
 * Three languages, each carrying a fixed numeric code from one to three.
 */
package cz.valvatec.utils;

public enum GuideLanguage {

	CZ(1), EN(2), DE(3);

	private final int lngCode;

	private GuideLanguage(int lngCode)
	{
		this.lngCode = lngCode;
	}

	public int getLngCode()
	{
		return lngCode;
	}

}
