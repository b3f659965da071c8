/*
 * Callbacks FeedActionPresenter calls on its view: an error, a finished report, a deleted feed, a
 * sent comment and a like result.
 */
package com.mibetro.midrive.app.community.feed;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.ui.mvp.MvpView;

public interface FeedActionView extends MvpView {
    void showError(String errorMessage);

    void onActionDone();

    void onFeedDeleted(Feed feed);

    void onCommentSent(Feed feed, boolean reply, int replyPos);

    void onLikeResult(Feed feed, boolean liked, int pos);
}
