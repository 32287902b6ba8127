/*
 * Persists the app's settings in one private SharedPreferences file named by
 * GuideUtils.PREFERENCES_FILE_NAME, and reads fixed URLs and the protocol version from string
 * resources. Each getter reopens the preferences through the context, and each setter writes one
 * key and commits it before returning. The context arrives by injection or setContext and must be
 * set before any other call.
 */
package cz.valvatec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import cz.valvatec.R;

@Singleton
public class GuidePreferencesImpl implements GuidePreferences
{

	private static final String PARAM_APP_INIT = "appInit";

	private static final String PARAM_PLATFORM = "platform";

	private static final String PARAM_GUIDE_KEY = "gaskKey";

	private static final String PARAM_CACHED_FILE_PREFIC = "_cachedFile@__";

	private static final String PARAM_CUSTOMER_DEBUG = "customerDebug";

	@Inject
	private Context context;

	public void setContext(Context context)
	{
		this.context = context;
	}

	private SharedPreferences getPreferences()
	{
		return context.getSharedPreferences(GuideUtils.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}

	private Editor getEditor()
	{
		return getPreferences().edit();
	}

	/**
	 * commit writes synchronously on the calling thread, so the value is persisted when this
	 * returns.
	 */
	private void putBoolean(String name, boolean value)
	{
		Editor editor = getEditor();
		editor.putBoolean(name, value);
		editor.commit();
	}

	private void putString(String name, String value)
	{
		Editor editor = getEditor();
		editor.putString(name, value);
		editor.commit();
	}

	/**
	 * Missing booleans read as false and missing strings as null, so a fresh install reports not
	 * initialized and no guide key.
	 */
	private boolean getBoolean(String name)
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getBoolean(name, false);
	}

	private String getString(String name)
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getString(name, null);
	}

	@Override
	public boolean isApplicationInitialized()
	{
		return getBoolean(PARAM_APP_INIT);
	}

	@Override
	public void setApplicationInitialized(boolean value)
	{
		putBoolean(PARAM_APP_INIT, value);
	}

	@Override
	public String getGuidePlatform()
	{
		return getString(PARAM_PLATFORM);
	}

	@Override
	public void setGuidePlatform(String platform)
	{
		putString(PARAM_PLATFORM, platform);
	}

	@Override
	public String getProtocolVersion()
	{
		return context.getString(R.string.protocolVersion);
	}

	/**
	 * Platform, cached file entries and the debug flag survive this reset; writing null through
	 * putString removes the guide key entry.
	 */
	@Override
	public void clear()
	{
		this.setApplicationInitialized(false);
		this.setGuideKey(null);
	}

	@Override
	public void setGuideKey(String guideKey)
	{
		putString(PARAM_GUIDE_KEY, guideKey);
	}

	@Override
	public String getGuideKey()
	{
		return getString(PARAM_GUIDE_KEY);
	}

	@Override
	public String getCachedFile(String url)
	{
		return getString(PARAM_CACHED_FILE_PREFIC + url);
	}

	@Override
	public void setCachedFile(String url, String file)
	{
		putString(PARAM_CACHED_FILE_PREFIC + url, file);
	}

	@Override
	public boolean isCustomerDebugEnabled()
	{
		return getBoolean(PARAM_CUSTOMER_DEBUG);
	}

	@Override
	public void setCustomerDebugEnabled(boolean value)
	{
		putBoolean(PARAM_CUSTOMER_DEBUG, value);
	}

	@Override
	public String getCustomerDebugUrl()
	{
		return context.getString(R.string.customerDebugUrlPrefix);
	}

	@Override
	public String getCzechContentUrl()
	{
		return context.getString(R.string.initCzechContentUrl);
	}

	@Override
	public String getEnglishContentUrl()
	{
		return context.getString(R.string.initEnglishContentUrl);
	}
}
