/*
 * Carries one cookie's name, value, domain and path as separate fields, together with the url it
 * belongs to; whoever uses the object assembles the cookie.
 */
package com.mibetro.midrive.app.model;

/**
 * A cookie to set in the WebView for url.
 */
public class WebViewCookie {

    /**
     * url says where the cookie is set; domain and path are cookie attributes and can differ from
     * it.
     */
    private String url;
    private String name;
    private String value;
    private String domain;
    private String path;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
