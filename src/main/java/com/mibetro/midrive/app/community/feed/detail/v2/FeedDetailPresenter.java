/*
 * Sends feed actions through MiDriveApi and reports the outcomes to the attached FeedDetailView.
 * These actions are posting a comment, deleting a feed, reporting a feed and a share call. Each
 * method passes an API observable and a callback to subscribeWithObserver from the RxPresenter
 * base. Results reach the view only when the response is non-null and marked successful. The one
 * exception is postComment, which also forwards the server's error message. Errors and null
 * responses end without any view call.
 */
package com.mibetro.midrive.app.community.feed.detail.v2;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;

public class FeedDetailPresenter extends RxPresenter<FeedDetailView> {

    /**
     * Returns without a request when checkNetwork() is true. mediaIndex is passed to the API as
     * given and may be null.
     */
    public void postComment(Feed feed, boolean isReply, String content, long currentUserId, Integer mediaIndex) {
        if (checkNetwork()) {
            return;
        }
        subscribeWithObserver(false, MiDriveApi.submitFeedAction(
                feed.getId(), isReply, content, currentUserId, mediaIndex), new RequestCallback<MaiCommonResult<Integer>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable ex) {

            }

            @Override
            public void onSuccess(MaiCommonResult<Integer> responseResult) {
                if (responseResult != null && responseResult.isSuccess()) {
                    // On success the view is told which feed got the comment and whether it was a
                    // reply.
                    getView().onCommentPosted(feed, isReply);
                } else if (responseResult != null) {
                    // A non-null but failed response passes the server's errorMessage to the view.
                    // A null response is ignored.
                    getView().showError(responseResult.errorMessage);
                }
            }
        });
    }

    public void deleteFeed(Feed feed) {
        // Unlike the other calls here, this one passes true as the first argument to
        // subscribeWithObserver.
        subscribeWithObserver(true, MiDriveApi.deleteFeed(feed.getId()), new RequestCallback<MaiCommonResult<Boolean>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable ex) {

            }

            @Override
            public void onSuccess(MaiCommonResult<Boolean> result) {
                // The view hears of the deletion only on a successful result. A failure has no
                // visible effect from this presenter.
                if (result != null && result.isSuccess()) {
                    getView().onFeedDeleted(feed);
                }
            }
        });
    }

    public void reportFeed(Feed feed, String reason) {
        subscribeWithObserver(false, MiDriveApi.reportFeed(feed.getId(), reason),
                new SimpleCallback<MaiCommonResult<Boolean>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<Boolean> result) {
                        if (result != null && result.isSuccess()) {
                            // A successful report is signalled to the view through
                            // onCommentDeleted.
                            getView().onCommentDeleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are left to SimpleCallback's default handling.
                        super.onError(e);
                    }
                });
    }

    @Override
    protected void onViewAttached() {

    }

    public void recordView(String feedId) {
        // Sends MiDriveApi.shareFeed for this id with a null callback, so no result comes back to
        // the view.
        subscribeWithObserver(false,  MiDriveApi.shareFeed(feedId), null);
    }
}
