/*
 * Holds one share request. The int type chooses between a link and an image, and the strings
 * supply the title, description, target url and thumbnail url.
 */
package com.mibetro.midrive.app.model;

/**
 * Share request from a web page. type 0 shares a link (url), other types an image.
 */
public class WebViewShareData {

    /**
     * A primitive int, so a request that carries no type reads as 0 and is treated as a link
     * share.
     */
    private int type;
    private String title;
    /**
     * The misspelled name is kept as is; the accessors use it too, so renaming either changes the
     * key a name-based mapper reads.
     */
    private String descruption;
    private String url;
    private String thumbUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescruption() {
        return descruption;
    }

    public void setDescruption(String descruption) {
        this.descruption = descruption;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
