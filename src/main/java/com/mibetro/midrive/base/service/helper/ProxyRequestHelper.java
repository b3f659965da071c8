/*
 * Sends an HTTP request through the shared Volley-backed HttpService and reports the outcome,
 * success or failure, to one ProxyCallback. postRequest builds an anonymous Request whose method,
 * body, headers and content type all come from its arguments, then queues it with a fixed retry
 * policy. A reply is decoded into a ProxyResponse holding status code, headers and text body. Any
 * Volley error becomes a ProxyResponse whose head holds only a negative status code.
 */
package com.mibetro.midrive.base.service.helper;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.base.model.ProxyResponse;
import com.mibetro.midrive.base.model.ProxyResponseHead;
import com.mibetro.midrive.base.service.HttpService;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代理执行请求
 */

public class ProxyRequestHelper {

    /**
     * Fallback charset for encoding the request body and decoding the reply when no charset can be
     * read from headers.
     */
    protected static final String DEFAULT_CHARSET = "utf-8";
    private Context context;

    /**
     * Keeps the application context rather than the one passed in, so a long-lived helper does not
     * keep an Activity alive.
     */
    public ProxyRequestHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Turns {Accept=text/html} into "Accept: text/html"; a null or empty map gives null, not an
     * empty list.
     */
    private List<String> toHeaderList(Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            List<String> list = new ArrayList<>();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                list.add(entry.getKey() + ": " + entry.getValue());
            }
            return list;
        }
        return null;
    }

    /**
     * Reverse of toHeaderList: "Accept: text/html" becomes Accept=text/html. A line with no ':'
     * makes kvs[1] throw and is skipped by the empty catch; null or empty input gives null.
     */
    private Map<String, String> parseHeaders(List<String> headers) {
        if (headers != null && headers.size() > 0) {
            Map<String, String> map = new HashMap<>();
            for (String header : headers) {
                try {
                    String[] kvs = header.split(":");
                    map.put(kvs[0], kvs[1].trim());
                } catch (Exception ignore) {
                }
            }
            return map;
        }
        return null;
    }

    /**
     * The body picks the verb: a null or empty body sends GET, anything else POST. The callback is
     * reached from either the error listener or deliverResponse.
     */
    public void postRequest(String url, String body, Map<String, String> headers, ProxyCallback callback) {
        final Response.ErrorListener nativeErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                int errorNo;
                // Order matters: in Volley NoConnectionError extends NetworkError, so it is tested
                // first to get -5 instead of -1. Types not listed, including a plain VolleyError,
                // map to -8.
                if (volleyError instanceof NoConnectionError) {
                    errorNo = -5;
                } else if (volleyError instanceof ServerError) {
                    errorNo = -2;
                } else if (volleyError instanceof AuthFailureError) {
                    errorNo = -3;
                } else if (volleyError instanceof ParseError) {
                    errorNo = -4;
                } else if (volleyError instanceof NetworkError) {
                    errorNo = -1;
                } else if (volleyError instanceof TimeoutError) {
                    errorNo = -6;
                } else {
                    errorNo = -8;
                }
                ProxyResponseHead proxyResponseHead = new ProxyResponseHead();
                proxyResponseHead.setStatusCode(errorNo);
                ProxyResponse proxyResponse = new ProxyResponse();
                proxyResponse.setHead(proxyResponseHead);
                callback.onResponse(proxyResponse);

            }
        };
        Request<ProxyResponse> request = new Request<ProxyResponse>(!TextUtils.isEmpty(body) ? Request.Method.POST : Request.Method.GET, url, nativeErrorListener) {
            @Override
            public byte[] getBody() {
                byte[] emptyBody = null;

                try {
                    // With no caller headers the body is encoded as utf-8; otherwise the charset
                    // comes from getBodyContentType, e.g. "text/plain; charset=ISO-8859-1" gives
                    // ISO-8859-1, and a type without a charset falls back to utf-8.
                    String paramsEncoding = (headers == null || headers.size() <= 0 ? DEFAULT_CHARSET : HttpHeaderParser.parseCharset(Collections.singletonMap("Content-Type", getBodyContentType()), DEFAULT_CHARSET));
                    return TextUtils.isEmpty(body) ? emptyBody : body.getBytes(paramsEncoding);
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", new Object[]{body, DEFAULT_CHARSET});
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                try {
                    Map<String, String> map = getHeaders();
                    if (map != null && map.size() > 0) {
                        for (Map.Entry<String, String> e : map.entrySet()) {
                            if (e.getKey().equalsIgnoreCase("Content-type")) {
                                return e.getValue();
                            }
                        }
                    }
                } catch (AuthFailureError error) {
                    error.printStackTrace();
                }
                // Reached when the caller's headers have no Content-type key (matched
                // case-insensitively).
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Never null, so getBodyContentType can iterate the result without a null check.
                return headers != null ? headers : Collections.<String, String>emptyMap();
            }

            @Override
            protected Response<ProxyResponse> parseNetworkResponse(NetworkResponse response) {
                try {
                    String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
                    ProxyResponseHead head = new ProxyResponseHead();
                    head.setStatusCode(response.statusCode);
                    head.setHeaders(response.headers);
                    ProxyResponse proxyResponse = new ProxyResponse();
                    proxyResponse.setHead(head);
                    proxyResponse.setResponseBody(parsed);
                    return Response.success(proxyResponse, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(ProxyResponse response) {
                callback.onResponse(response);
            }
        };
        // 10000 ms first timeout and up to 3 retries, each adding 1.2 times the current timeout:
        // 10000, 22000, 48400, then 106480 ms over four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.2f));
        getRequestQueue().addRequest(request);
    }

    private HttpService getRequestQueue() {
        return ServiceProvider.getHttpService(context);
    }


    /**
     * One entry point for both outcomes; a negative head status code marks a Volley failure,
     * otherwise it is the HTTP status received.
     */
    public interface ProxyCallback {

        public void onResponse(ProxyResponse response);
    }
}
