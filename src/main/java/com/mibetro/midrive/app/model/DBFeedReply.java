package com.mibetro.midrive.app.model;

/**
 * Entity mapped to table "FeedReply".
 * Unsent comment draft, keyed by the reply (or feed) it answers.
 */
public class DBFeedReply {

    /** Not-null value. */
    private String id;
    private String feedId;
    private String text;

    public DBFeedReply() {
    }

    public DBFeedReply(String id, String feedId, String text) {
        this.id = id;
        this.feedId = feedId;
        this.text = text;
    }

    /** Not-null value. */
    public String getId() {
        return id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setId(String id) {
        this.id = id;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
