/*
 * Callbacks the presenter uses to hand the fragment a fresh page, an extra page, a fallback to the
 * cache, or the end of a failed load-more.
 */
package com.mibetro.midrive.app.community.topic.child;

import com.mibetro.midrive.app.community.feed.FeedActionView;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;

import java.util.List;

public interface TopicChildView extends FeedActionView {
    void showFeedStream(List<Feed> feeds,boolean needShowToast);
    void loadLocalFeeds(FeedBoard board,boolean needShowToast);
    void appendFeeds(List<Feed> feeds);
    void finishRefresh();
}
