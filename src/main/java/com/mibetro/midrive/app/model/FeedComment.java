package com.mibetro.midrive.app.model;

/**
 * One reply of a feed, an element of the /UserFeedApi/getReplyForFeed reply list (feed.FeedReplyList2).
 * No caller reads a field of it yet, so it declares none.
 */
public class FeedComment {
}
