/*
 * Streams a remote file from a byte offset and keeps its SourceInfo (url, length, mime) in a
 * SourceInfoStorage, so later instances for the same url start with known values. open issues a
 * GET, with a Range header for a nonzero offset, and records the length, mime type and range
 * support of the answer; length() and getMimeType() fall back to a HEAD request when those are not
 * known. Both requests go through openConnection, which follows redirects by hand. read and close
 * act on the stream and connection that open leaves behind.
 */
package com.mibetro.midrive.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.download.sourcestorage.SourceInfoStorage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A Source for https urls, read through HttpURLConnection (HttpsURLConnection for https). Redirects
 * are followed, at most MAX_REDIRECTS times, also between http and https.
 */
public class HttpsUrlSource implements Source {

    private static final String TAG = "HttpsUrlSource";
    private static final int MAX_REDIRECTS = 5;

    /**
     * sourceInfo is replaced rather than changed whenever a response brings new values, and each
     * replacement is written back to sourceStorage.
     */
    private final SourceInfoStorage sourceStorage;
    private SourceInfo sourceInfo;
    private HttpURLConnection connection;
    private InputStream inputStream;
    /**
     * Stays false until open or a HEAD request reports range support.
     */
    private boolean rangeSupported = false;

    public HttpsUrlSource(String url, @NonNull SourceInfoStorage sourceInfoStorage) {
        this.sourceStorage = Preconditions.checkNotNull(sourceInfoStorage);
        SourceInfo sourceInfo = sourceInfoStorage.get(url);
        // Integer.MIN_VALUE marks the length as not yet known; length() then asks the server.
        this.sourceInfo = sourceInfo != null ? sourceInfo :
                new SourceInfo(url, Integer.MIN_VALUE, DownloadUtils.getMimeType(url));
    }

    @Override
    public synchronized int length() throws ProxyException {
        // Only the unknown marker triggers the HEAD request; a -1 stored for a server that sends
        // no Content-Length is returned as it is and causes no further request.
        if (sourceInfo.length == Integer.MIN_VALUE) {
            fetchSourceInfo();
        }
        return sourceInfo.length;
    }

    @Override
    public void open(int offset) throws ProxyException {
        try {
            connection = openConnection(offset, HttpUrlSource.DEFAULT_TIMEOUT, "GET");
            // openConnection has already followed redirects, so this code comes from the final
            // location; anything outside 2xx, such as 416 for an offset past the end, fails the
            // open.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new ProxyException("Error opening connection for " + sourceInfo.url + " with offset " + offset
                        + " code " + code);
            }
            String mime = connection.getContentType();
            inputStream = new BufferedInputStream(connection.getInputStream(), DownloadUtils.BUFFER_SIZE);
            // For example, a GET at offset 1000 answered with 206 and Content-Length 500 stores a
            // total length of 1500.
            int length = computeLength(connection, offset, code);
            rangeSupported = supportsRanges(connection);
            sourceInfo = new SourceInfo(sourceInfo.url, length, mime);
            sourceStorage.put(sourceInfo.url, sourceInfo);
        } catch (IOException e) {
            throw new ProxyException("Error opening connection for " + sourceInfo.url + " with offset " + offset, e);
        }
    }

    /**
     * Total length: Content-Length for 200, offset + Content-Length for 206, the known length for
     * other 2xx codes, -1 when the server sends no length.
     */
    private int computeLength(HttpURLConnection connection, int offset, int code) {
        int length = (int) getContentLength(connection);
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
    public int read(byte[] buffer) throws ProxyException {
        if (inputStream == null) {
            throw new ProxyException("Error reading data from " + sourceInfo.url + ": connection is absent!");
        }
        try {
            return inputStream.read(buffer, 0, buffer.length);
        } catch (InterruptedIOException e) {
            throw new InterruptedDownloadException("Reading source " + sourceInfo.url + " is interrupted", e);
        } catch (IOException e) {
            throw new ProxyException("Error reading data from " + sourceInfo.url, e);
        }
    }

    @Override
    public void close() throws ProxyException {
        DownloadUtils.closeQuietly(inputStream);
        // With the stream cleared, a read before the next open throws "connection is absent", and
        // a second close does nothing.
        inputStream = null;
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    @Override
    public boolean isRangeSupported() {
        return rangeSupported;
    }

    /**
     * Synchronized like length(), since both may replace sourceInfo through the same HEAD request.
     */
    public synchronized String getMimeType() throws ProxyException {
        if (TextUtils.isEmpty(sourceInfo.mime)) {
            fetchSourceInfo();
        }
        return sourceInfo.mime;
    }

    public String getUrl() {
        return sourceInfo.url;
    }

    /**
     * Reads length, mime type and range support from a HEAD request. An IOException leaves the
     * info unchanged, so the next call tries again.
     */
    private void fetchSourceInfo() throws ProxyException {
        HttpURLConnection head = null;
        try {
            head = openConnection(0, HttpUrlSource.DEFAULT_TIMEOUT, "HEAD");
            int code = head.getResponseCode();
            if (code < 200 || code >= 300) {
                // Only IOException is caught below, so this ProxyException reaches the caller
                // after the finally block disconnects.
                throw new ProxyException("Error fetching info for " + sourceInfo.url + " code " + code);
            }
            // Becomes -1 when the HEAD answer has no usable Content-Length, which ends the unknown
            // state checked by length().
            int length = (int) getContentLength(head);
            String mime = head.getContentType();
            rangeSupported = supportsRanges(head);
            sourceInfo = new SourceInfo(sourceInfo.url, length, mime);
            sourceStorage.put(sourceInfo.url, sourceInfo);
        } catch (IOException e) {
            LogUtils.warn(TAG, "Error fetching info from " + sourceInfo.url, e);
        } finally {
            if (head != null) {
                head.disconnect();
            }
        }
    }

    private HttpURLConnection openConnection(int offset, int timeout, String method) throws IOException, ProxyException {
        String url = sourceInfo.url;
        int redirectCount = 0;
        // Each pass makes one request; a redirect answer is disconnected and the loop retries at
        // its Location, so the connection returned always has a non-redirect status.
        while (true) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // Redirects are followed below, so they may also change the scheme.
            conn.setInstanceFollowRedirects(false);
            // Compression would make Content-Length and ranges refer to the compressed bytes.
            conn.setRequestProperty("Accept-Encoding", "identity");
            // With offset 0 no Range header is sent, so the server answers with the whole file.
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            // A timeout of 0 or less keeps the connection's own defaults.
            if (timeout > 0) {
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
            }
            int code = conn.getResponseCode();
            boolean redirected = code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308;
            if (!redirected) {
                return conn;
            }
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            // The count rises before the check, so five redirects are followed and a sixth throws.
            if (TextUtils.isEmpty(location) || ++redirectCount > MAX_REDIRECTS) {
                throw new ProxyException("Too many redirects or no location for " + sourceInfo.url);
            }
            // A relative Location such as /files/b.bin is resolved against the current url,
            // keeping its scheme and host.
            url = new URL(new URL(url), location).toString();
        }
    }

    private static long getContentLength(HttpURLConnection connection) {
        String contentLength = connection.getHeaderField("Content-Length");
        // A missing, empty or non-numeric header all give -1, the unknown-length value.
        if (TextUtils.isEmpty(contentLength)) return -1;
        try {
            return Long.parseLong(contentLength.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean supportsRanges(HttpURLConnection connection) {
        // A 206 answer proves range support even without Accept-Ranges.
        try {
            // If the code cannot be read, the Accept-Ranges header alone decides.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) return true;
        } catch (IOException ignored) {
        }
        return "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"));
    }

    @Override
    public String toString() {
        return "HttpsUrlSource{sourceInfo='" + sourceInfo + "}";
    }
}
