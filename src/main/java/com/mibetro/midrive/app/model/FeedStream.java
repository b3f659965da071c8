package com.mibetro.midrive.app.model;

/**
 * One page of the user's own feeds from /UserFeedApi/getFeedForUserCreated (feed.UserFeedList).
 * No caller reads a field of it yet, so it declares none.
 */
public class FeedStream {
}
