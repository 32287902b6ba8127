/*
 * Fetches a URL and writes the response body to a file, either by GET with parameters in the query
 * or by POST with them as a UTF-8 form body. Each call puts a fresh DefaultHttpClient in the
 * shared field and shuts its connection manager down when done, so no call reuses connections of
 * an earlier one. Failures reach the caller as ImporterException: any status other than 200 and
 * unexpected errors give DOWNLOADING_ERROR, an unwritable target gives INVALID_PATH, and an
 * interrupt gives INTERRUPTED. Only post reports progress, through DelegateHelper.
 */
package cz.valvatec.importer;

import android.util.Log;

import com.google.inject.Singleton;

import cz.valvatec.utils.GuideUtils;
import cz.valvatec.utils.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.taltevik.ImporterDelegate;
import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;
import org.taltevik.ImporterHttpClient;
import org.taltevik.Parameter;
import org.taltevik.Parameters;

/**
 * Class provides access to HTTP requests implementations used for importing and
 * downloading data.
 *
 * @deprecated
 */
@Deprecated
@Singleton
public class HttpClientImpl implements ImporterHttpClient {

    private static final String TAG = "HttpClientImpl";

    /**
     * Http client used for the current request.
     */
    private DefaultHttpClient httpClient;

    /** Size of temporary buffers for downloads and imports. */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Creates new instance of http client.
     */
    public HttpClientImpl() {

        httpClient = new DefaultHttpClient();

    }

    @Override
    public void get(final URL url, final File toFile, final Parameters parameters, final ImporterDelegate delegate) {

        // Create new http client
        httpClient = new DefaultHttpClient();

        // One 1024-byte buffer is reused for every read, and only the first bytesRead bytes of it
        // are written each time.
        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedOutputStream buffOS = null;
        InputStream inps = null;

        try {

            // The parent directory is created first because FileOutputStream throws
            // FileNotFoundException when it is missing, which would surface as INVALID_PATH.
            // Opening the stream also truncates any existing file before the request is sent.
            GuideUtils.ensureDirExists(toFile.getParentFile());
            buffOS = new BufferedOutputStream(new FileOutputStream(toFile));

            Log.i(TAG, "Requesting... :" + url.toString());

            URI requestUrl = url.toURI();
            // The parameters are added to the query, encoded in UTF-8.
            if (parameters != null && !parameters.getValues().isEmpty()) {
                requestUrl = new URI(requestUrl + (requestUrl.getQuery() == null ? "?" : "&")
                        + URLEncodedUtils.format(createParameters(parameters), "UTF-8"));
            }
            HttpGet httpget = new HttpGet(requestUrl);

            HttpResponse response = httpClient.execute(httpget);

            Log.i(TAG, "HTTP RESPONSE: " + response.getStatusLine().getStatusCode());

            // Only status 200 is accepted. This exception is caught by the generic handler below
            // and rethrown as a new ImporterException, still with reason DOWNLOADING_ERROR.
            if (response.getStatusLine().getStatusCode() != 200) {
                Log.w(TAG, "Error http response code=" + response.getStatusLine().getStatusCode());
                throw new ImporterException(Reason.DOWNLOADING_ERROR,
                        "Error http response code=" + response.getStatusLine().getStatusCode());
            }

            HttpEntity httpEntity = response.getEntity();

            inps = httpEntity.getContent();

            int bytesRead;

            // Reading stops at end of stream (-1), or when the thread is already flagged as
            // interrupted before a read.
            while (!Thread.currentThread().isInterrupted() && (bytesRead = inps.read(buffer)) >= 0) {

                // An interrupt flag set during the blocking read is caught here, so that chunk is
                // not written.
                if (Thread.currentThread().isInterrupted()) {
                    Log.i(TAG, "INTERRUPTION DETECTED");
                    throw new InterruptedException();
                }

                buffOS.write(buffer, 0, bytesRead);

            }

            // The loop can end through the interrupt test alone, without throwing. This check
            // turns that exit into INTERRUPTED instead of a successful download.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            // Closing writes the buffered rest, and a failure to do so fails the download.
            buffOS.close();

        } catch (InterruptedException e) {
            Log.d(TAG, "Downloading interrupted", e);
            throw new ImporterException(Reason.INTERRUPTED, "Downloading interrupted", e);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "Cannot write to file " + toFile, e);
            throw new ImporterException(Reason.INVALID_PATH, "Cannot write to file " + toFile, e);
        } catch (Exception e) {
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
        } finally {

            // Shutting down the connection manager releases the connection even when the body was
            // not fully read. The streams are closed afterwards, whatever the outcome.
            httpClient.getConnectionManager().shutdown();

            IOUtils.closeOutputStream(buffOS);
            IOUtils.closeInputStream(inps);
        }

    }

    /**
     * Turns running byte counts into whole-percent progress for the delegate. It publishes only
     * when the percentage rises, so the delegate never gets a repeated value and is not called
     * once per chunk.
     */
    private static class DelegateHelper {
        private final ImporterDelegate delegate;
        private final long sizeTotal;

        private long sizeRead;

        private int percent;
        private int lastPublishedProgress;

        public DelegateHelper (final ImporterDelegate delegate, long sizeTotal)
        {
            this.delegate = delegate;
            this.sizeTotal = sizeTotal;
        }

        public void readBytes (long sizeRead)
        {
            // progress can only be computed when the total size is known
            if (delegate != null && sizeTotal > 0) {
                this.sizeRead += sizeRead;
                // The product is computed in long before dividing. With sizeTotal 2048, two reads
                // of 1024 give 50 and then 100. The result rounds down, so 10 of 3000 bytes gives
                // 0 and nothing is published.
                percent = (int) ((this.sizeRead * 100L) / this.sizeTotal);
                if (lastPublishedProgress < percent) {
                    lastPublishedProgress = percent;
                    delegate.onProgress(ImporterDelegate.PHASE_FETCHING, lastPublishedProgress);
                }
            }
        }
    }

    @Override
    public void post(final URL url, final File toFile, final Parameters parameters, final ImporterDelegate delegate) {

        // Create new http client
        httpClient = new DefaultHttpClient();

        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedOutputStream buffOS = null;
        InputStream inps = null;

        HttpPost httpPost = null;

        try {

            GuideUtils.ensureDirExists(toFile.getParentFile());
            buffOS = new BufferedOutputStream(new FileOutputStream(toFile));

            Log.i(TAG, "Requesting... :" + url.toString());

            httpPost = new HttpPost(url.toURI());

            // The parameters are passed on unchecked, so a null container fails in
            // createParameters and is reported as DOWNLOADING_ERROR.
            List<NameValuePair> nvpParams = createParameters(parameters);

            // Turns off the Expect: 100-continue handshake, so the form body is sent with the
            // request instead of after waiting for an interim reply from the server.
            httpPost.getParams().setParameter("http.protocol.expect-continue", false);

            UrlEncodedFormEntity urlFormEntity = new UrlEncodedFormEntity(nvpParams, "UTF-8");
            httpPost.setEntity(urlFormEntity);

            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse response = httpClient.execute(httpPost);

            Log.i(TAG, "HTTP RESPONSE: " + response.getStatusLine().getStatusCode());

            if (response.getStatusLine().getStatusCode() != 200) {
                Log.w(TAG, "Error http response code=" + response.getStatusLine().getStatusCode());
                throw new ImporterException(Reason.DOWNLOADING_ERROR,
                        "Error http response code=" + response.getStatusLine().getStatusCode());
            }

            HttpEntity httpEntity = response.getEntity();

            inps = httpEntity.getContent();

            int bytesRead;
            // An unknown length (-1 from getContentLength) is clamped to 0, which turns progress
            // reporting off for this download.
            DelegateHelper delegateHelper = new DelegateHelper(delegate, Math.max(httpEntity.getContentLength(), 0L));

            while (!Thread.currentThread().isInterrupted() && (bytesRead = inps.read(buffer)) >= 0) {

                // waits one second after each chunk read
                Thread.sleep(1000);

                // An interrupt that arrives during the sleep makes sleep throw
                // InterruptedException itself, and the handler maps it to INTERRUPTED.
                if (Thread.currentThread().isInterrupted()) {
                    Log.i(TAG, "INTERRUPTION DETECTED");
                    throw new InterruptedException();
                }

                buffOS.write(buffer, 0, bytesRead);

                // Progress counts only bytes that have already been handed to the output stream.
                delegateHelper.readBytes(bytesRead);

            }

            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            buffOS.close();

        } catch (InterruptedException e) {
            Log.d(TAG, "Downloading interrupted", e);
            throw new ImporterException(Reason.INTERRUPTED, "Downloading interrupted", e);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "Cannot write to file " + toFile, e);
            throw new ImporterException(Reason.INVALID_PATH, "Cannot write to file " + toFile, e);
        } catch (Exception e) {
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
        } finally {

            if (httpPost != null) {
                // Aborting releases the request's connection.
                httpPost.abort();
            }
            // As in get, the connection manager of this call's client is shut down.
            httpClient.getConnectionManager().shutdown();

            IOUtils.closeOutputStream(buffOS);
            IOUtils.closeInputStream(inps);
        }

    }

    /**
     * Converts importer parameters to name value pairs used in the request.
     *
     * @param parameters
     *            a parameters to convert
     */
    private List<NameValuePair> createParameters(Parameters parameters) {

        // The pairs keep the order of the container's values, and a name that appears twice is
        // sent twice.
        List<NameValuePair> retValue = new ArrayList<NameValuePair>();

        for (Parameter parameter : parameters.getValues()) {
            NameValuePair nameValuePair = new BasicNameValuePair(parameter.getName(), parameter.getValue());
            retValue.add(nameValuePair);
        }

        return retValue;
    }

    /**
     * Nothing needs releasing here, because each get and post shuts down the connection manager of
     * the client it created.
     */
    @Override
    public void close() {
    }
}
