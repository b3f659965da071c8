/*
 * Lets Volley send its requests through OkHttp. performRequest copies a Volley request's URL,
 * headers, method, body and timeout into an OkHttp request, runs it synchronously on the calling
 * thread, and converts the result into an Apache HttpResponse whose entity streams the body. When
 * the host cannot be resolved, a prefix rewrite registered through addUrlRewrite can redirect the
 * same request once. Cookies are stored through the given CookieHandler when one is passed.
 */
package com.mibetro.midrive.base.service.helper;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Volley {@link HttpStack} backed by OkHttp.
 */
public class AppCookieHandler implements HttpStack {
    
    /** The OkHttp client. */
    private final OkHttpClient client;

    /**
     * Maps a URL prefix to its replacement, used only for the UnknownHostException retry;
     * registering the same prefix again overwrites the earlier replacement.
     */
    private Map<String, String> extraHeaders = new HashMap<>();

    /**
     * Application interceptor that gives one call its own connect, read and write timeouts taken
     * from the request's TimeoutTag. performRequest always attaches a tag, so for Volley requests
     * the Volley timeout replaces the 10 second defaults. For example, a request with a 3000 ms
     * timeout uses 3000 ms for each phase, and a value of 0 means no timeout in OkHttp.
     */
    public static class TimeoutInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            TimeoutTag tag = request.tag(TimeoutTag.class);
            if (tag != null) {
                return  chain.withConnectTimeout(tag.timeoutMs, TimeUnit.MILLISECONDS)
                        .withReadTimeout(tag.timeoutMs, TimeUnit.MILLISECONDS)
                        .withWriteTimeout(tag.timeoutMs, TimeUnit.MILLISECONDS)
                        .proceed(request);
            } else {
                return chain.proceed(request);
            }
        }
    }

    /**
     * Creates the OkHttp client with 10 second timeouts and, if given, the cookie handler.
     */
    public AppCookieHandler(CookieHandler cookieHandler) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(new TimeoutInterceptor());
        // Without a handler, OkHttp keeps its default cookie jar, which stores no cookies.
        if (cookieHandler != null) {
            builder.cookieJar(new JavaNetCookieJar(cookieHandler));
        }
        client = builder.build();
    }

    /**
     * Returns null when the Volley request has no body; an unparsable content type gives a body
     * with no media type.
     */
    private static RequestBody toRequestBody(Request request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            return null;
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }

    /**
     * The body is streamed, not buffered, so the OkHttp response stays open until the caller reads
     * or closes the content; a length of -1 means unknown.
     */
    private static HttpEntity toHttpEntity(Response okResponse) throws IOException {
        BasicHttpEntity entity = new BasicHttpEntity();
        ResponseBody body = okResponse.body();
        entity.setContent(body.byteStream());
        entity.setContentLength(body.contentLength());
        entity.setContentEncoding(okResponse.header("Content-Encoding"));

        if (body.contentType() != null) {
            entity.setContentType(body.contentType().toString());
        }
        return entity;
    }

    /**
     * SPDY_3 is reported as version 3.1. Any protocol not listed throws IllegalAccessError, which
     * is an Error rather than an IOException, and it ends the request.
     */
    private static ProtocolVersion toProtocolVersion(Protocol protocol) {
        switch (protocol) {
            case HTTP_1_0: {
                return new ProtocolVersion("HTTP", 1, 0);
            }
            case HTTP_1_1: {
                return new ProtocolVersion("HTTP", 1, 1);
            }
            case SPDY_3: {
                return new ProtocolVersion("SPDY", 3, 1);
            }
            case HTTP_2: {
                return new ProtocolVersion("HTTP", 2, 0);
            }
            default:
                throw new IllegalAccessError("Unkwown protocol");
        }
    }

    /**
     * Set a custom timeout tag to request, so we can apply this custom timeout to this request only
     */
    public static class TimeoutTag {
        int timeoutMs;

        public TimeoutTag(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }
    }

    /**
     * Applies the request method and body of the Volley request to the okhttp3 request builder.
     */
    private static void applyRequestMethod(okhttp3.Request.Builder builder, Request<?> request) throws IOException, AuthFailureError {
        // The cases are Volley's Request.Method codes: -1 legacy GET-or-POST, 0 GET, 1 POST, 2
        // PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH.
        switch (request.getMethod()) {
            case 0:
                builder.get();
                break;
            case 3:
                builder.delete();
                break;
            case 1:
                builder.post(toRequestBody(request));
                break;
            case 2:
                builder.put(toRequestBody(request));
                break;
            case 4:
                builder.head();
                break;
            case 5:
                builder.method("OPTIONS", null);
                break;
            case 6:
                builder.method("TRACE", null);
                break;
            case 7:
                builder.patch(toRequestBody(request));
                break;
            // The legacy code posts only when getPostBody returns data; otherwise the builder
            // keeps OkHttp's default GET.
            case -1: {
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            }
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    @Override
    public org.apache.http.HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        OkHttpClient client = this.client;

        okhttp3.Request.Builder okHttpRequestBuilder = new okhttp3.Request.Builder();
        okHttpRequestBuilder.url(request.getUrl());

        Map<String, String> headers = request.getHeaders();
        // addHeader appends, so a name present in both maps is sent twice, with the request's own
        // headers first.
        for (final String name : headers.keySet()) {
            okHttpRequestBuilder.addHeader(name, headers.get(name));
        }
        for (final String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.addHeader(name, additionalHeaders.get(name));
        }
        okHttpRequestBuilder.tag(new TimeoutTag(request.getTimeoutMs()));

        applyRequestMethod(okHttpRequestBuilder, request);
        okhttp3.Request okHttpRequest = okHttpRequestBuilder.build();

        Response stResponse;
        try {
            stResponse = client.newCall(okHttpRequest).execute();
        } catch (UnknownHostException e) {
            // try url rewrite
            String url = null;
            // Takes the first matching prefix in HashMap order, which is unspecified when several
            // prefixes match. replaceFirst reads the prefix as a regular expression and the
            // replacement as a pattern in which $ and backslash are special.
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                if (entry != null && request.getUrl().startsWith(entry.getKey())) {
                    url = request.getUrl().replaceFirst(entry.getKey(), entry.getValue());
                    break;
                }
            }
            // With no matching prefix the original exception is rethrown; a failure of the
            // rewritten call propagates with no further retry.
            if (TextUtils.isEmpty(url)) {
                throw e;
            }

            // The builder still holds the headers, tag and method, so only the URL changes.
            okHttpRequestBuilder.url(url);
            stResponse = client.newCall(okHttpRequestBuilder.build()).execute();
        }

        // Initialize HttpResponse with data from the okhttp3 stResponse.
        org.apache.http.StatusLine responseStatus = new BasicStatusLine(
                toProtocolVersion(stResponse.protocol()),
                stResponse.code(),
                stResponse.message());

        HttpResponse response = new BasicHttpResponse(responseStatus);
        response.setEntity(toHttpEntity(stResponse));

        // Add headers which were added to the stResponse from server to connection.
        Headers responseHeaders = stResponse.headers();
        // Every response header is copied in order, including repeated names.
        for (int headerIx = 0, len = responseHeaders.size(); headerIx < len; headerIx++) {
            String name = responseHeaders.name(headerIx);
            String value = responseHeaders.value(headerIx);
            if (name != null) {
                Header h = new BasicHeader(name, value);
                response.addHeader(h);
            }
        }

        return response;
    }

    public void addUrlRewrite(String originUrl, String url) {
        extraHeaders.put(originUrl, url);
    }
}
