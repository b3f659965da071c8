package com.mibetro.midrive.base.model;

import java.util.Map;

/**
 * HTTP request that a web page asks the app to make for it (JS bridge). requestCode is echoed back
 * with the response so the page can match them.
 */
public class ProxyRequest {

    public String requestCode;
    public String url;
    public String requestBody;
    public Map<String, String> headers;
}
