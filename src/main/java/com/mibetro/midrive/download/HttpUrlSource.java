/*
 * Reads a url over HTTP with Apache HttpClient: open() sends a GET from a byte offset and wraps
 * the body in a buffered stream for read(). SourceInfo (url, length, mime) starts from the storage
 * entry for the url, or from a placeholder whose length is Integer.MIN_VALUE, meaning unknown.
 * open() and the HEAD request in fetchSourceInfo replace it and write it back to the storage.
 * Callers use open, then read until -1, then close; length() and getMimeType() may be called
 * earlier and then send a HEAD request. Range support is known only after open or a HEAD request.
 */
package com.mibetro.midrive.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.download.sourcestorage.SourceInfoStorage;
import com.mibetro.midrive.download.sourcestorage.SourceInfoStorageFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUrlSource implements Source {

    /**
     * In milliseconds (10 s), used as both connect and socket timeout.
     */
    public static final int DEFAULT_TIMEOUT = 10000;
    private static final String TAG = "h";

    private InputStream stream;
    private HttpResponse response;
    private HttpClient httpClient;
    private SourceInfo sourceInfo;
    private final SourceInfoStorage sourceStorage;
    /**
     * Not part of SourceInfo, so each instance learns it from its own response.
     */
    private boolean rangeSupported = false;

    public HttpUrlSource(String url) {
        this(url, SourceInfoStorageFactory.createEmpty());
    }

    public HttpUrlSource(String url, @NonNull SourceInfoStorage sourceInfoStorage) {
        this.sourceStorage = sourceInfoStorage;
        SourceInfo sourceInfo = sourceInfoStorage.get(url);
        // Integer.MIN_VALUE marks a length never fetched, distinct from -1, which means the server
        // sent no length.
        this.sourceInfo = sourceInfo != null ? sourceInfo :
                new SourceInfo(url, Integer.MIN_VALUE, DownloadUtils.getMimeType(url));
    }

    /**
     * Shares the source info and storage but no connection; the copy must be opened on its own.
     */
    public HttpUrlSource(@NonNull HttpUrlSource source) {
        this.sourceInfo = source.sourceInfo;
        this.sourceStorage = source.sourceStorage;
    }

    @Override
    public synchronized int length() throws ProxyException {
        // Only the unknown marker triggers a HEAD request; a stored -1 is returned as it is.
        if (sourceInfo.length == Integer.MIN_VALUE) {
            fetchSourceInfo();
        }
        return sourceInfo.length;
    }

    @Override
    public void open(int offset) throws ProxyException {
        // A new client for each open; close() shuts down its connection manager.
        httpClient = new DefaultHttpClient();
        try {
            HttpGet request = createGetRequest(offset, DEFAULT_TIMEOUT);
            response = httpClient.execute(request);
            // Any status outside 2xx fails here, for example a 416 for an offset past the end.
            if (response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() >= 300) {
                throw new ProxyException("Error opening connection for " + sourceInfo.url + " with offset " + offset
                        + " code " + response.getStatusLine().getStatusCode());
            }
            String mime = getContentType(response);
            if (response.getEntity() != null) {
                // Without an entity the stream stays null and read() throws.
                stream = new BufferedInputStream(response.getEntity().getContent(), DownloadUtils.BUFFER_SIZE);
            }
            int length = computeLength(response, offset, response.getStatusLine().getStatusCode());
            rangeSupported = supportsRanges(response);
            sourceInfo = new SourceInfo(sourceInfo.url, length, mime);
            // Storing the new info lets later sources for this url start with a known length and
            // mime.
            sourceStorage.put(sourceInfo.url, sourceInfo);
        } catch (IOException e) {
            throw new ProxyException("Error opening connection for " + sourceInfo.url + " with offset " + offset, e);
        }
    }

    /**
     * 200: Content-Length is the full size. 206: the body is the remainder, so offset 3000 with
     * Content-Length 7000 gives 10000. Other 2xx codes keep the previous length; a missing header
     * gives -1.
     */
    private int computeLength(HttpResponse response, int offset, int code) throws IOException {

        int length = (int) getContentLength(response);
        if (length < 0) {
            return -1;
        }
        if (code != HttpURLConnection.HTTP_OK) {
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                length += offset;
            } else {
                length = this.sourceInfo.length;
            }
        }
        return length;
    }

    @Override
    public void close() throws ProxyException {
        // NullPointerException and IllegalArgumentException while closing the body are rethrown as
        // RuntimeException; any other exception is ignored.
        if (response != null && response.getEntity() != null) {
            try {
                DownloadUtils.closeQuietly(response.getEntity().getContent());
            } catch (NullPointerException | IllegalArgumentException e) {
                String message = "Wait... but why? WTF!? " +
                        "Really shouldn't happen any more after fixing https://github.com/sample-dev/AndroidVideoCache/issues/43. " +
                        "If you read it on your device log, please, notify me dev@mail.example or create issue here " +
                        "https://github.com/sample-dev/AndroidVideoCache/issues.";
                throw new RuntimeException(message, e);
            } catch (Exception e) {
                // do nothing here.
            }
            response = null;
        }
        if (httpClient != null) {
            // Releases the connection; a later read needs a new open().
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    public synchronized String getMimeType() throws ProxyException {
        // A null or empty mime triggers a HEAD request, as the placeholder info does.
        if (TextUtils.isEmpty(sourceInfo.mime)) {
            fetchSourceInfo();
        }
        return sourceInfo.mime;
    }

    @Override
    public boolean isRangeSupported() {
        return rangeSupported;
    }


    private HttpGet createGetRequest(int offset, int timeout) throws IOException, ProxyException {
        String url = sourceInfo.url;
        HttpGet request = new HttpGet(url);
        if (timeout > 0) {
            HttpParams params = request.getParams();
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);
        }
        // Offset 0 sends no Range header and asks for the whole body; offset 3000 sends the
        // open-ended "bytes=3000-".
        if (offset > 0) {
            request.setHeader("Range", "bytes=" + offset + "-");
        }
        return request;
    }

    private HttpHead createHeadRequest(int timeout) {
        String url = sourceInfo.url;
        HttpHead head = new HttpHead(url);
        if (timeout > 0) {
            HttpParams params = head.getParams();
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);

        }
        return head;
    }

    private void fetchSourceInfo() throws ProxyException {
        // A non-2xx status throws ProxyException, while an IOException is only logged and leaves
        // sourceInfo unchanged, so length() asks again on its next call. The HEAD length is the
        // raw Content-Length or -1, with no offset added, and the client is shut down on every
        // path.
        LogUtils.error(TAG, "Read content info from " + sourceInfo.url);
        HttpClient httpClient = new DefaultHttpClient();
        InputStream inputStream = null;
        try {
            HttpHead httpHead = createHeadRequest(DEFAULT_TIMEOUT);
            HttpResponse response = httpClient.execute(httpHead);
            if (response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() >= 300) {
                throw new ProxyException("Error fetching info for " + sourceInfo.url + " code "
                        + response.getStatusLine().getStatusCode());
            }
            final int length = (int)getContentLength(response);
            final String mime = getContentType(response);
            if (response.getEntity() != null) {
                inputStream = response.getEntity().getContent();
            }
            rangeSupported = supportsRanges(response);
            this.sourceInfo = new SourceInfo(sourceInfo.url, length, mime);
            sourceStorage.put(sourceInfo.url, sourceInfo);
            LogUtils.error(TAG, "Source info fetched: " + sourceInfo);
        } catch (IOException e) {
            LogUtils.warn(TAG, "Error fetching info from " + sourceInfo.url, e);
        } finally {
            DownloadUtils.closeQuietly(inputStream);
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    public int read(byte[] buffer) throws ProxyException {
        if (stream == null) {
            throw new ProxyException("Error reading data from " + sourceInfo.url + ": connection is absent!");
        }
        try {
            // Returns -1 at end of body; an InterruptedIOException becomes
            // InterruptedDownloadException, which DownloadTask logs as an interruption.
            return stream.read(buffer, 0, buffer.length);
        } catch (InterruptedIOException e) {
            throw new InterruptedDownloadException("Reading source " + sourceInfo.url + " is interrupted", e);
        } catch (IOException e) {
            throw new ProxyException("Error reading data from " + sourceInfo.url, e);
        }
    }

    public static long getContentLength(HttpResponse response) {
        long result = -1;
        String contentLength = getHeader(response, "Content-Length");
        if (!TextUtils.isEmpty(contentLength)) {
            // Parsed as long; callers cast it to int.
            result = Long.valueOf(contentLength);
        }
        return result;
    }

    private boolean supportsRanges(HttpResponse response) {
        // Only the value "bytes", in any case, counts; an absent header or "none" means no ranges.
        return "bytes".equalsIgnoreCase(getHeader(response, "Accept-Ranges"));
    }

    public static String getContentType(HttpResponse response) {
        return getHeader(response, "Content-Type");
    }

    public static String getHeader(HttpResponse response, String key) {
        String result = null;

        // Takes the first header when it repeats; null when absent.
        if (response.containsHeader(key)) {
            result = response.getFirstHeader(key).getValue();
        }

        return result;
    }

    @Override
    public String toString() {
        return "HttpUrlSource{sourceInfo='" + sourceInfo + "}";
    }

    public String getUrl() {
        return sourceInfo.url;
    }
}
