package com.mibetro.midrive.app.model;

/**
 * Entity mapped to table "Feeds".
 * First page of a feed list, cached as JSON text under a key such as "3-1".
 */
public class DBFeeds {

    /** Not-null value. */
    private String id;
    private String content;

    public DBFeeds() {
    }

    public DBFeeds(String id) {
        this.id = id;
    }

    public DBFeeds(String id, String content) {
        this.id = id;
        this.content = content;
    }

    /** Not-null value. */
    public String getId() {
        return id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
