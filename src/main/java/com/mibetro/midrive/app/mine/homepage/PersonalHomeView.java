/*
 * Callbacks through which PersonalHomePresenter hands feed pages, empty and error states and like
 * results to the personal feed screen, added to those of FeedActionView.
 */
package com.mibetro.midrive.app.mine.homepage;

import androidx.annotation.StringRes;

import com.mibetro.midrive.app.community.feed.FeedActionView;
import com.mibetro.midrive.app.model.Feed;

import java.util.List;

public interface PersonalHomeView extends FeedActionView {

    public void finishLoadMore();

    public void showFeeds(List<Feed> feeds);

    void showEmptyView();

    void showActionError(Feed feed, int position, @StringRes Integer errResId);

    void cancelLike(Feed feed, boolean liking, int position);

    void appendFeeds(List<Feed> feeds);

    void onLoadFailed();
}
