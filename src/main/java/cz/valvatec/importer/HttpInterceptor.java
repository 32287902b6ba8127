/*
 * Hooks for adjusting HTTP GET and POST requests: rewriting their URIs, changing the request
 * before it is sent (for POST also its form fields), and reading the response.
 */
package cz.valvatec.importer;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpInterceptor {

	public URI interceptGetURI(URI uri);

	public URI interceptPostURI(URI uri);

	public void interceptGet(HttpRequestBase httpRequest);

	public void interceptPost(HttpRequestBase httpRequest, List<NameValuePair> nvpParams);

	public void interceptResponse(HttpResponse response);

}
