/*
 * Downloads an HTTP GET or POST response into a local file for the importer. get and post build
 * the request, passing the URI and the request through the injected interceptor, and then both
 * hand off to fetch. fetch executes the request and streams a 200 body to the destination while
 * reporting percent progress to the delegate. It maps other statuses, interruption and I/O
 * failures to ImporterException reasons. Each instance holds one client backed by a
 * single-connection manager, and close shuts that manager down.
 */
package cz.valvatec.importer;

import android.util.Log;

import com.google.inject.Inject;

import cz.valvatec.utils.GuideUtils;
import cz.valvatec.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.taltevik.ImporterDelegate;
import org.taltevik.ImporterException;
import org.taltevik.ImporterHttpClient;
import org.taltevik.Parameter;
import org.taltevik.Parameters;

public class SingleThreadHttpClient implements ImporterHttpClient {
	
	private static final String TAG = "HttpClientImpl";
	
	/**
	 * Built once in the static block and shared by every instance's connection manager.
	 */
	private static final HttpParams params;
	private static final SchemeRegistry schemeRegistry;
	
	/**
	 * 8192/4 = 2048 bytes, used for both buffered streams and the copy buffer.
	 */
	private static final int BUFFER_SIZE = 8192/4;

	/**
	 * Must be set, by injection or setHttpInterceptor, before get or post, since every request
	 * path calls it.
	 */
	@Inject
	private HttpInterceptor httpInterceptor;
	
	static {
		params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		// registering schemes
		schemeRegistry = new SchemeRegistry();
		// Only plain http is registered, so a request with another scheme fails inside fetch and
		// is reported as DOWNLOADING_ERROR.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	}
	
	private final HttpClient httpClient;
	
	public SingleThreadHttpClient() {
		ClientConnectionManager cm = new SingleClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(cm, params);
	}
	
	@Override
	public void close() {
		httpClient.getConnectionManager().shutdown();
	}
	
	@Override
	public void get(URL source, File dest, Parameters params, ImporterDelegate delegate) {
		HttpGet httpRequest;
		try {
			
			Log.i(TAG, "Requesting get:" + source.toString());
			// A URL that is not a valid URI throws here and is reported below as
			// DOWNLOADING_ERROR.
			URI requestUrl = source.toURI();
			// The parameters are added to the query, encoded in UTF-8.
			if (params != null && !params.getValues().isEmpty()) {
				requestUrl = new URI(requestUrl + (requestUrl.getQuery() == null ? "?" : "&")
						+ URLEncodedUtils.format(createParameters(params), HTTP.UTF_8));
			}
			// The interceptor runs after the parameters are appended, so it sees and may replace
			// the full URI.
			requestUrl = httpInterceptor.interceptGetURI(requestUrl);
			
			httpRequest = new HttpGet(requestUrl);
			httpInterceptor.interceptGet(httpRequest);
		} catch (Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Error while downloading", e);
		}	 
		
		// fetch is called outside the try, so the ImporterExceptions it raises are not wrapped
		// again as DOWNLOADING_ERROR.
		fetch(source, dest, delegate, httpRequest);
	}
	
	@Override
	public void post(URL source, File dest, Parameters params, ImporterDelegate delegate) {
		HttpPost httpRequest;
		try {
			
			Log.i(TAG, "Requesting post:" + source.toString());
			URI requestUrl = source.toURI();
			requestUrl = httpInterceptor.interceptPostURI(requestUrl);
			
			httpRequest = new HttpPost(requestUrl);
			
			List<NameValuePair> nvpParams = createParameters(params);
			// The form entity is built from this list after the call, so pairs the interceptor
			// adds or changes reach the request body.
			httpInterceptor.interceptPost(httpRequest, nvpParams);
			
			// With Expect: 100-continue off, the body is sent with the headers instead of waiting
			// for an interim reply.
			httpRequest.getParams().setParameter(HttpProtocolParams.USE_EXPECT_CONTINUE, Boolean.FALSE);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvpParams, HTTP.UTF_8);
		    httpRequest.setEntity(entity);
		    httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			
		} catch (Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Error while downloading", e);
		}	 
		
		fetch(source, dest, delegate, httpRequest);
	}

	public void setHttpInterceptor(HttpInterceptor httpInterceptor) {
		this.httpInterceptor = httpInterceptor;
	}
	
	private void fetch(URL source, File dest, ImporterDelegate delegate, HttpRequestBase httpRequest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// The parent directory is created first; if the file still can't be opened,
			// FileNotFoundException becomes INVALID_PATH.
			GuideUtils.ensureDirExists(dest.getParentFile());
			
			// The destination is opened and truncated before the request runs, so a failed request
			// can leave an empty or partial file.
			out = new BufferedOutputStream(new FileOutputStream(dest), BUFFER_SIZE);
			
			HttpResponse response = httpClient.execute(httpRequest, new BasicHttpContext());
			// The interceptor sees every response before its status is checked.
			httpInterceptor.interceptResponse(response);
			
			Log.i(TAG, "HTTP RESPONSE: " + response.getStatusLine().getStatusCode());
			if(response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				in = new BufferedInputStream(entity.getContent(), BUFFER_SIZE);
				/* read from the network and write to the local output */
				byte[] buffer = new byte[BUFFER_SIZE];
				long totalRead = 0;
				// An unknown length (negative) is clamped to 0, in which case no progress is
				// published.
				DelegateHelper delegateHelper = new DelegateHelper(delegate, Math.max(entity.getContentLength(), 0));
				// Interruption is checked before each read and again after it returns, so a flag
				// set during a blocking read stops the copy before the chunk is written.
				while (!Thread.currentThread().isInterrupted()) {
					int readBytes = in.read(buffer);
					if (readBytes < 0) {
						break;
					}
					if (Thread.currentThread().isInterrupted()) {
						Log.i(TAG, "INTERRUPTION DETECTED");
						throw new InterruptedException();
					}
					
					out.write(buffer, 0, readBytes);
					totalRead += readBytes;
					delegateHelper.readBytes(readBytes);
				}
				
				// Closing writes the buffered rest, and a failure to do so fails the download.
				out.close();
				Log.i(TAG, "File downloaded - total size " + totalRead + "B");
				
				// Catches an interruption that ended the loop through its condition, so a stopped
				// download is not reported as complete.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
			} else if(response.getStatusLine().getStatusCode()==401) {
				// Mapping: 401 gives UNAUTHORIZED, the GuideUtils update status gives
				// APPLICATION_UPDATE_AVAILABLE, and any other non-200 gives DOWNLOADING_ERROR.
				Log.w(TAG, "Auanthorized access code=" + response.getStatusLine().getStatusCode());
				throw new ImporterException(ImporterException.Reason.UNAUTHORIZED, "Request for unauthorized content");
			} else if(response.getStatusLine().getStatusCode()==GuideUtils.HTTP_STATUS_UPDATE_AVAILABLE) {
				Log.w(TAG, "Application update available=" + response.getStatusLine().getStatusCode());
				throw new ImporterException(ImporterException.Reason.APPLICATION_UPDATE_AVAILABLE, "Application update available");
			} else {
				Log.w(TAG, "Error http response code=" + response.getStatusLine().getStatusCode());
				throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Error http response code=" + response.getStatusLine().getStatusCode());
			}
		   
		    
		} catch (InterruptedException e) {
			Log.d(TAG, "Downloading interrupted", e);
			throw new ImporterException(ImporterException.Reason.INTERRUPTED, "Downloading interrupted", e);
		} catch (FileNotFoundException e) {
			Log.d(TAG, "Cannot write to file " + dest, e);
			throw new ImporterException(ImporterException.Reason.INVALID_PATH, "Cannot write to file " + dest, e);
		} catch (ImporterException e) {
			// Rethrown unchanged so the reasons chosen above are not replaced by the generic catch
			// below.
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Error while downloading", e);
		} finally {
			// Aborting on every outcome releases the single connection for the next request, and
			// the streams are then closed even if out was already closed.
			httpRequest.abort();
			IOUtils.closeOutputStream(out);
			IOUtils.closeInputStream(in);
		}
	}
	
	/**
	 * Pairs keep the order of the parameters, and repeated names stay as separate pairs.
	 */
	private List<NameValuePair> createParameters(Parameters params) {
		List<NameValuePair> retValue =  new ArrayList<NameValuePair>();
		for (Parameter param : params.getValues()) {
			retValue.add(new BasicNameValuePair(param.getName(), param.getValue()));
		}
		return retValue;
	}
	
	/**
	 * Turns byte counts into whole percent for the fetching phase and reports only when the
	 * percent rises.
	 */
	private static class DelegateHelper {
		private final ImporterDelegate delegate;

		private final long sizeTotal;
		private long sizeRead;

		private int percent;
		private int lastPublishedProgress;

		public DelegateHelper(ImporterDelegate delegate, long sizeTotal) {
			this.delegate = delegate;
			this.sizeTotal = sizeTotal;
		}

		public void readBytes(long readBytes) {
			// With no delegate, nothing is counted or reported.
			if (delegate == null) {
				return;
			}

			sizeRead += readBytes;
			if (sizeTotal <= 0) {
				percent = 0;
			} else {
				// Example: 2048 of 10000 bytes gives 204800 / 10000 = 20; after the next 2048
				// bytes it gives 40.
				percent = (int) ((sizeRead * 100) / sizeTotal);
			}
			// lastPublishedProgress starts at 0, so 0 percent is never published, and a repeated
			// percent is not sent twice.
			if (lastPublishedProgress < percent) {
				lastPublishedProgress = percent;
				delegate.onProgress(ImporterDelegate.PHASE_FETCHING, lastPublishedProgress);
			}
		}
	}
}
