/*
 * Sends feed actions (delete, report, share, like, comment) to MiDriveApi through
 * RxPresenter.subscribeWithObserver and turns each server reply into a callback on the attached
 * FeedActionView. Each method builds one request with one anonymous callback, and touches the view
 * only after checking result != null && result.isSuccess(). likeFeed and sendComment first call
 * checkNetwork() and send nothing when it returns true. Subclasses fix the concrete view type T.
 */
package com.mibetro.midrive.app.community.feed;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;

public abstract class FeedActionPresenter<T extends FeedActionView> extends RxPresenter<T> {
    /**
     * Attaching a view starts no request; every request here starts from an explicit method call.
     */
    @Override
    protected void onViewAttached() {
    }

    public void deleteFeed(Feed feed) {
        // deleteFeed is the only request here that passes true as the first argument, and the same
        // Feed instance passed in is handed back to onFeedDeleted.
        subscribeWithObserver(true,
                MiDriveApi.deleteFeed(feed.getId()),
                new SimpleCallback<MaiCommonResult<Boolean>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<Boolean> result) {
                        // A null or failed result is dropped without telling the view, so the
                        // feed stays shown in the UI.
                        if (result != null && result.isSuccess()) {
                            getView().onFeedDeleted(feed);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }
        );
    }

    /**
     * Only a successful result reaches the view, as the generic onActionDone; a null or failed
     * result is ignored.
     */
    public void reportFeed(Feed feed, String text) {
        subscribeWithObserver(false,
                MiDriveApi.reportFeed(feed.getId(), text),
                new SimpleCallback<MaiCommonResult<Boolean>>() {

                    @Override
                    public void onSuccess(MaiCommonResult<Boolean> result) {
                        if (result != null && result.isSuccess()) {
                            getView().onActionDone();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }
        );
    }

    /**
     * Takes a bare id rather than a Feed; on success the returned Integer is not read and the view
     * is not notified.
     */
    public void shareFeed(String id) {
        subscribeWithObserver(false,
                MiDriveApi.shareFeed(id),
                new SimpleCallback<MaiCommonResult<Integer>>() {

                    @Override
                    public void onSuccess(MaiCommonResult<Integer> result) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }
        );
    }

    /**
     * Likes or unlikes a feed (or its first media). On success the view gets onLikeResult with the
     * requested state and the list position; a rejected request shows the server's message.
     */
    public void likeFeed(final Feed feed, final boolean like, String mediaId, Long ownerId,
                         final int pos, Integer fileType) {
        // When checkNetwork() returns true the method returns before any request, so the view gets
        // neither onLikeResult nor showError from here.
        if (checkNetwork()) {
            return;
        }
        subscribeWithObserver(false,
                MiDriveApi.submitFeedAction(feed.getId(), like, mediaId, ownerId, fileType),
                new SimpleCallback<MaiCommonResult<Integer>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<Integer> result) {
                        // feed, like and pos come back unchanged, e.g. like=true at pos 3 gives
                        // onLikeResult(feed, true, 3). Without an onError override, transport
                        // errors use SimpleCallback's default.
                        if (result != null && result.isSuccess()) {
                            getView().onLikeResult(feed, like, pos);
                        } else if (result != null) {
                            getView().showError(result.errorMessage);
                        }
                    }
                }
        );
    }

    /**
     * Uses RequestCallback, so onStart and onComplete must be implemented even though both are
     * empty.
     */
    public void sendComment(final Feed feed, final boolean reply, String text,
                            Long toUserId, int pos, Integer parentId) {
        if (checkNetwork()) {
            return;
        }
        subscribeWithObserver(false,
                MiDriveApi.submitFeedAction(feed.getId(), reply, text, toUserId, parentId),
                new RequestCallback<MaiCommonResult<Integer>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(MaiCommonResult<Integer> result) {
                        // On success the reply flag and pos come back, pos as replyPos; any other
                        // result goes to showError with the server's errorMessage.
                        if (result != null && result.isSuccess()) {
                            getView().onCommentSent(feed, reply,  pos);
                        } else {
                            getView().showError(result.errorMessage);
                        }
                    }

                    // Transport errors reach showError with the throwable's message, as a
                    // non-success server result does.
                    @Override
                    public void onError(Throwable e) {
                        getView().showError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }
        );
    }
}
