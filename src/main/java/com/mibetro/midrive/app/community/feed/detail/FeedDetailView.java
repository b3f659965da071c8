/*
 * Callbacks that FeedDetailPresenter calls to push reply pages, reply-state codes, like and delete
 * outcomes, error text and submission confirmations into the feed detail screen.
 */
package com.mibetro.midrive.app.community.feed.detail;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.base.ui.mvp.MvpView;

import java.util.List;

public interface FeedDetailView extends MvpView {

    void showReplies(FeedReplyList replyList);

    void showMoreReplies(List<FeedReply> replyList);

    /**
     * FeedDetailPresenter passes 1 when replies are missing or empty, and 2 when the first page
     * fails while internet access is reported.
     */
    void showReplyState(int type);

    void onLikeStateChanged(Feed feed, boolean isLiked);

    void onFeedRemoved(Feed feed);

    void showError(String err);

    void onCommentSent();

    void onReplySubmitted(FeedReply reply, String replyId);
}
