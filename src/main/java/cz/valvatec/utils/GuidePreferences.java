/*
 * Contract for the app's persisted settings: initialization flag, platform name, guide key, cached
 * file paths keyed by URL and the customer debug flag. It also exposes read-only content URLs, a
 * debug URL prefix and the protocol version.
 */
package cz.valvatec.utils;

public interface GuidePreferences
{

	public abstract boolean isApplicationInitialized();

	public abstract void setApplicationInitialized(boolean value);

	public abstract String getGuidePlatform();

	public abstract void setGuidePlatform(String platform);

	/**
	 * In GuidePreferencesImpl this resets only the initialization flag and guide key.
	 */
	public abstract void clear();

	public abstract void setGuideKey(String guideKey);

	public abstract String getGuideKey();

	public abstract String getCachedFile(String url);

	public abstract void setCachedFile(String url, String value);

	public abstract boolean isCustomerDebugEnabled();

	public abstract void setCustomerDebugEnabled(boolean value);

	public abstract String getCustomerDebugUrl();

	public abstract String getCzechContentUrl();

	public abstract String getEnglishContentUrl();

	public abstract String getProtocolVersion();

}
