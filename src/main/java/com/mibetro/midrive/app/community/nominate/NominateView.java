/*
 * Callbacks NominatePresenter uses to hand the hot-topic fragment its first and later feed pages,
 * banners, load-more failures and the cache fallback.
 */
package com.mibetro.midrive.app.community.nominate;

import com.mibetro.midrive.app.community.feed.FeedActionView;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.Feed;

import java.util.List;

public interface NominateView extends FeedActionView {
    void showFeeds(List<Feed> feedItems);

    void appendFeeds(List<Feed> feeds);

    void loadBanners();

    void showBanners(List<DBBanner> banners);

    void onLoadMoreEnd();

    void showCachedFeeds();
}
