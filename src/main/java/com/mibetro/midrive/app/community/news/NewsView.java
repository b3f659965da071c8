/*
 * Callbacks NewsPresenter uses to hand a news page, an appended page, a cache fallback or a failed
 * load-more to the screen.
 */
package com.mibetro.midrive.app.community.news;

import com.mibetro.midrive.app.community.feed.FeedActionView;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;

import java.util.List;

public interface NewsView extends FeedActionView {

    void loadCachedFeeds(FeedBoard feedBoard, boolean isError);

    void appendFeeds(List<Feed> feeds);

    void showNewestFeeds(List<Feed> feeds);

    void finishLoadMore();

}
