/*
 * Adds platform settings and the stored guide key to outgoing requests, and keeps the key the
 * server returns. GET requests get the platform value appended to their query, while POST requests
 * get platform, protocol version and an optional debug flag as form fields. Both kinds carry the
 * stored guide key as a header when one is set. Responses update that key in GuidePreferences, so
 * a key received once is sent on later requests.
 */
package cz.valvatec.importer;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import cz.valvatec.utils.GuidePreferences;
import cz.valvatec.utils.GuideUtils;

import java.net.URI;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class GuideHttpInterceptor implements HttpInterceptor {

	private static final String TAG = "GuideHttpInterceptor";

	/** Application preferences. */
	@Inject
	private GuidePreferences settings;

	@Override
	public URI interceptGetURI(URI uri) {

		try {

			String query = uri.getQuery();

			StringBuilder newUri = new StringBuilder();
			newUri.append(uri.toString());
			newUri.append(query == null ? "?" : "&");
			newUri.append(GuideUtils.HTTP_PLATFORM_PARAM_NAME);
			newUri.append("=");
			newUri.append(settings.getGuidePlatform());

			uri = new URI(newUri.toString());

		} catch (Exception e) {

			// If the built string is not a valid URI, the error is only logged and the original
			// URI is returned unchanged.
			Log.e(TAG, "Error while intercepting uri " + uri, e);

		}

		return uri;

	}

	@Override
	public URI interceptPostURI(URI uri) {
		return uri;
	}

	@Override
	public void interceptGet(HttpRequestBase httpGet) {

		interceptGuideKey(httpGet);

	}

	@Override
	public void interceptPost(HttpRequestBase httpPost, List<NameValuePair> nvpParams) {

		interceptGuideKey(httpPost);

		nvpParams.add(new BasicNameValuePair(GuideUtils.HTTP_PLATFORM_PARAM_NAME, settings.getGuidePlatform()));
		nvpParams.add(new BasicNameValuePair(GuideUtils.HTTP_PROTOCOL_PARAM_NAME, settings.getProtocolVersion()));

		if (settings.isCustomerDebugEnabled()) {
			nvpParams.add(new BasicNameValuePair(GuideUtils.HTTP_CUSTOMER_DEBUG_PARAM_NAME, "true"));
		}

	}

	/**
	 * Sets guide key to request according to application settings.
	 * 
	 * @param httpRequest
	 *            http request, where key is set.
	 */
	private void interceptGuideKey(HttpRequestBase httpRequest) {

		String key = settings.getGuideKey();

		if (!GuideUtils.isEmpty(key)) {
			httpRequest.setHeader(GuideUtils.HTTP_GUIDE_KEY_PARAM_NAME, key);
		}

	}

	@Override
	public void interceptResponse(HttpResponse response) {

		Header header = response.getFirstHeader(GuideUtils.HTTP_GUIDE_KEY_PARAM_NAME);

		// A missing header or an empty value leaves the stored key as it is, so a response never
		// clears it.
		if (header != null && !GuideUtils.isEmpty(header.getValue())) {
			settings.setGuideKey(header.getValue());
		}

	}

}
