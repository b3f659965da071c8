package com.mibetro.midrive.app.model;

/**
 * A published user video from /UserFeedApi/getUserVideoPublic/{id} (feed.UserVideo).
 * No caller reads a field of it yet, so it declares none.
 */
public class FeedVideo {
}
