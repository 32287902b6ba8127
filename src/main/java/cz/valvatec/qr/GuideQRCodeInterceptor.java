/*
 * Turns a scanned code into a guide key by taking its last URL path segment and storing it in the
 * injected preferences.
 */
package cz.valvatec.qr;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import cz.valvatec.utils.GuidePreferences;
import cz.valvatec.utils.GuideUtils;

@Singleton
public class GuideQRCodeInterceptor implements QRCodeInterceptor
{
	@Inject
	private GuidePreferences settings;

	@Override
	public void intercept(String code)
	{
		String guideKey = GuideUtils.extractGuideKeyFromQR(code);
		// A code that isn't a URL yields null and keeps the old key.
		if (guideKey != null)
		{
			settings.setGuideKey(guideKey);
		}
	}

}
