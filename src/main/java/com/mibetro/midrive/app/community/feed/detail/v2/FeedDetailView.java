/*
 * Callbacks through which the feed detail presenter reports errors, deletions and posted comments
 * or replies to the screen.
 */
package com.mibetro.midrive.app.community.feed.detail.v2;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.ui.mvp.MvpView;

public interface FeedDetailView extends MvpView {

    void showError(String error);

    void onCommentDeleted();

    void onFeedDeleted(Feed feed);

    void onCommentPosted(Feed feed, boolean isReply);
}
