/*
 * Fetches board feed pages through MiDriveApi.getFeedStream and sends each outcome to the
 * TopicChildView callbacks. A refresh with a non-empty list goes to showFeedStream. An empty, null
 * or failed refresh falls back to loadLocalFeeds. A load-more sends any non-null list, even an
 * empty one, to appendFeeds, and otherwise calls finishRefresh.
 */
package com.mibetro.midrive.app.community.topic.child;

import com.mibetro.midrive.app.community.feed.FeedActionPresenter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;

import java.util.List;

public class TopicChildPresenter extends FeedActionPresenter<TopicChildView> {
    /**
     * The board must not be null, because board.id is read before the request is made; the paging
     * cursor argument is null, so this always gets the first page.
     */
    public void refreshFeeds(String path, int direction, final FeedBoard board, int count, final boolean needShowToast) {
        subscribeWithObserver(false,MiDriveApi.getFeedStream(path, direction, board.id, null, count)
                , new SimpleCallback<MaiCommonResult<List<Feed>>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<List<Feed>> result) {
                        // An empty list counts as no data, so the cached list is shown instead of
                        // a blank one.
                        if (result != null && result.resultBodyObject != null&&result.resultBodyObject.size()>0) {
                            getView().showFeedStream(result.resultBodyObject,needShowToast);
                        }else{
                            getView().loadLocalFeeds(board,false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failure passes true where an empty reply passed false, which is the
                        // needShowToast flag for loadLocalFeeds.
                        getView().loadLocalFeeds(board,true);
                    }

                });
    }

    /**
     * url is the paging cursor. A null result on success calls finishRefresh, and an empty
     * list reaches appendFeeds to mark the end.
     */
    public void loadMoreFeeds(int direction, final FeedBoard board, String url, String path, int count) {
        subscribeWithObserver(false,MiDriveApi.getFeedStream(path, direction, board.id, url, count)
                , new SimpleCallback<MaiCommonResult<List<Feed>>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<List<Feed>> result) {
                        if (result != null && result.resultBodyObject != null) {
                            getView().appendFeeds(result.resultBodyObject);
                        } else {
                            getView().finishRefresh();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The network check comes before finishRefresh, so the load-more footer is
                        // still released after a failure.
                        checkNetwork();
                        getView().finishRefresh();
                    }

                });
    }


    @Override
    protected void onViewAttached() {

    }
}
