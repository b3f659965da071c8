/*
 * Supplies Universal Image Loader with network image streams fetched by Apache HttpClient, while
 * other URI schemes stay with the base downloader. getStreamFromNetwork runs a GET through
 * executeRequest with the base class timeouts, rejects any status other than 200, and returns the
 * body as a buffered stream that reports its length. Both constructors build the client, so it
 * exists before any download.
 */
package com.mibetro.midrive.base.service.helper;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Image downloader that fetches network images using {@link HttpClient}.
 */
public class HttpImageDownloader extends BaseImageDownloader {

    private HttpClient httpClient;

    public HttpImageDownloader(Context context) {
        super(context);
        createHttpClient();
    }

    protected HttpResponse executeRequest(String url, Object extra) throws IOException {
        // Percent-encodes every character outside the listed set; % is in the set, so escapes
        // already in the URL are kept rather than encoded twice.
        String realUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        HttpGet request = new HttpGet(realUrl);
        HttpParams params = request.getParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        return httpClient.execute(request);
    }

    protected boolean isSuccessful(HttpResponse response) throws IOException {
        return response != null
                && response.getStatusLine() != null
                && response.getStatusLine().getStatusCode() == 200;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        HttpResponse response = executeRequest(imageUri, extra);
        InputStream imageStream;
        try {
            imageStream = response.getEntity().getContent();
        } catch (IOException e) {
            throw e;
        }
        // Only status 200 counts as success, and the stream is closed before throwing so the
        // connection is released.
        if (!isSuccessful(response)) {
            IoUtils.closeSilently(imageStream);
            throw new IOException("Image request failed with response code "
                    + response.getStatusLine().getStatusCode());
        }

        // A content length the entity does not know is negative and is passed on unchanged.
        return new ContentLengthInputStream(new BufferedInputStream(imageStream, 32 * 1024),
                (int) response.getEntity().getContentLength());
    }

    public HttpImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
        createHttpClient();
    }

    /**
     * The first client only lends its default params and scheme registry. The client that is kept
     * uses a ThreadSafeClientConnManager so that several loader threads can share it.
     */
    private void createHttpClient() {
        DefaultHttpClient defaultClient = new DefaultHttpClient();
        HttpParams params = defaultClient.getParams();
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                defaultClient.getConnectionManager().getSchemeRegistry()), params);
    }
}
