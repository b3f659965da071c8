/*
 * Sends the personal feed list and feed action requests through MiDriveApi and reports each
 * outcome to the attached PersonalHomeView. Each request runs through subscribeWithObserver with a
 * RequestCallback. A first page goes to showFeeds or showEmptyView. Later pages go to appendFeeds,
 * followed by finishLoadMore. A successful action on a feed ends in cancelLike.
 */
package com.mibetro.midrive.app.mine.homepage;

import com.mibetro.midrive.app.community.feed.FeedActionPresenter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;

import java.util.List;

public class PersonalHomePresenter extends FeedActionPresenter<PersonalHomeView> {

    @Override
    protected void onViewAttached() {

    }

    /**
     * Submits the action for this feed with a false flag. On a successful result the view lowers
     * the like count and broadcasts the change. Any other result shows the result's display error
     * string.
     */
    void likeFeed(Feed feed, int position) {
        if (!checkNetwork()) {
            subscribeWithObserver(false, MiDriveApi.submitFeedAction(feed.getId(), false, null, null, null),
                    new RequestCallback<MaiCommonResult<Integer>>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(MaiCommonResult<Integer> result) {
                            if (result.isSuccess()) {
                                getView().cancelLike(feed, false, position);
                            } else {
                                getView().showActionError(feed, position, result.getDisplayErrorStringRes());
                            }

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    /**
     * A null result, a null body or an empty list all lead to the empty view, so showFeeds always
     * gets at least one feed. A failed request goes to onLoadFailed.
     */
    void loadFirstPage(long ownerId, int type, String afterId, int limit) {
        subscribeWithObserver(false, MiDriveApi.getHomeFeeds(ownerId, type, afterId, limit),
                new RequestCallback<MaiCommonResult<List<Feed>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(MaiCommonResult<List<Feed>> result) {
                        if (result != null && result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                            getView().showFeeds(result.resultBodyObject);
                        } else {
                            getView().showEmptyView();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onLoadFailed();
                    }
                });
    }

    /**
     * afterId is the id of the last loaded feed. An empty or missing page appends nothing, and
     * onComplete still calls finishLoadMore.
     */
    public void loadNextPage(long ownerId, int type, String afterId, int limit) {
        subscribeWithObserver(false, MiDriveApi.getHomeFeeds(ownerId, type, afterId, limit),
                new RequestCallback<MaiCommonResult<List<Feed>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(MaiCommonResult<List<Feed>> result) {
                        if (result != null && result.resultBodyObject != null && result.resultBodyObject.size() > 0) {

                            getView().appendFeeds(result.resultBodyObject);

                        }
                    }

                    @Override
                    public void onComplete() {
                        getView().finishLoadMore();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
