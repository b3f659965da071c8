/*
 * Backs the feed detail screen. Each public method starts one MiDriveApi request through the
 * inherited subscribeWithObserver and turns the response into calls on the attached
 * FeedDetailView. Replies load in pages of 20: loadReplies fetches from offset 0 and
 * loadMoreReplies from an offset the caller supplies. Write actions (like, delete, report, reply)
 * tell the view only when the result is non-null and isSuccess() holds. shareFeed sends its
 * request without notifying the view.
 */
package com.mibetro.midrive.app.community.feed.detail;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

public class FeedDetailPresenter extends RxPresenter<FeedDetailView> {

    @Override
    protected void onViewAttached() {

    }

    public void submitReply(Feed feed, boolean positive, String comment, long simpleId, Integer tag) {
        // When checkNetwork() returns true, the method returns before any API call is made, and no
        // view callback follows.
        if (checkNetwork()) {
            return;
        }
        subscribeWithObserver(false, MiDriveApi.submitFeedAction(feed.getId(), positive, comment, simpleId, tag), new RequestCallback<MaiCommonResult<Integer>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onSuccess(MaiCommonResult<Integer> result) {
                // A null result is dropped. A non-null failed result sends its errorMessage to
                // showError. The like state changes only on a confirmed success.
                if (result != null && result.isSuccess()) {
                    getView().onLikeStateChanged(feed, positive);
                } else if (result != null) {
                    getView().showError(result.errorMessage);
                }
            }

        });
    }

    public void deleteFeed(Feed feed) {
        // This is the only request here that passes true as subscribeWithObserver's first
        // argument. Failures and errors produce no view call, so the feed is removed from the view
        // only after the server confirms success.
        subscribeWithObserver(true, MiDriveApi.deleteFeed(feed.getId()), new RequestCallback<MaiCommonResult<Boolean>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onSuccess(MaiCommonResult<Boolean> result) {
                if (result != null && result.isSuccess()) {
                    getView().onFeedRemoved(feed);
                }
            }

        });
    }

    public void loadReplies(Feed feed) {
        // Fetches the first page, offset 0 with a page size of 20. loadMoreReplies uses the same
        // size with the caller's offset.
        subscribeWithObserver(false, MiDriveApi.getFeedReplies(feed.getId(), 0, 20), new RequestCallback<MaiCommonResult<FeedReplyList>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {
                // Shows reply state 2 only when WifiNetworkUtils reports internet access. Without
                // access, the error leaves the view as it was.
                if (WifiNetworkUtils.hasInternetAccess()) {
                    getView().showReplyState(2);
                }
            }

            @Override
            public void onSuccess(MaiCommonResult<FeedReplyList> result) {
                // A null result, null body, null list and empty list all lead to reply state 1.
                // Only a non-empty list reaches showReplies, which receives the whole
                // FeedReplyList rather than just its list.
                if (result == null || result.resultBodyObject == null||result.resultBodyObject.getReplyList() == null || result.resultBodyObject.getReplyList().size() <=0) {
                    getView().showReplyState(1);
                } else {
                    getView().showReplies(result.resultBodyObject);
                }
            }

        });
    }

    public void loadMoreReplies(Feed feed, int from) {
        subscribeWithObserver(false, MiDriveApi.getFeedReplies(feed.getId(), from, 20), new RequestCallback<MaiCommonResult<FeedReplyList>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onSuccess(MaiCommonResult<FeedReplyList> result) {
                // A missing or empty page makes no view call. Only a non-empty list is handed to
                // showMoreReplies.
                if (result != null && result.resultBodyObject != null && result.resultBodyObject.getReplyList() != null && result.resultBodyObject.getReplyList().size() > 0) {
                    getView().showMoreReplies(result.resultBodyObject.getReplyList());
                }
            }

        });
    }

    public void reportFeed(Feed feed, String content) {
        // Uses SimpleCallback, so only onSuccess and onError are overridden. A successful report
        // is announced to the view through onCommentSent.
        subscribeWithObserver(false, MiDriveApi.reportFeed(feed.getId(), content), new SimpleCallback<MaiCommonResult<Boolean>>() {
            @Override
            public void onSuccess(MaiCommonResult<Boolean> result) {
                if (result != null && result.isSuccess()) {
                    getView().onCommentSent();
                }
            }

            @Override
            public void onError(Throwable t) {
                // Defers entirely to SimpleCallback's own error handling. No view call is made
                // here.
                super.onError(t);
            }
        });
    }

    public void submitCommentReply(FeedReply reply, Integer tag, long simpleId) {
        subscribeWithObserver(false, MiDriveApi.replyToFeed(reply, tag, simpleId), new SimpleCallback<MaiCommonResult<String>>() {
            @Override
            public void onSuccess(MaiCommonResult<String> result) {
                if (result != null && result.isSuccess()) {
                    // The String body of a successful response goes to the view as the reply's id,
                    // together with the FeedReply that was sent.
                    getView().onReplySubmitted(reply, result.resultBodyObject);
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        });
    }

    public void shareFeed(String feedId) {
        // The callback is null, so the share result never reaches the view.
        subscribeWithObserver(false, MiDriveApi.shareFeed(feedId), null);
    }
}
