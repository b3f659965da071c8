package com.mibetro.midrive.base.model;

import java.util.Map;

/**
 * Status and headers of a proxied response. A negative status code stands for a local failure.
 */
public class ProxyResponseHead {

    private int statusCode;
    private Map<String, String> headers;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
