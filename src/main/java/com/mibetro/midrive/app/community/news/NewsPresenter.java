/*
 * Loads news feed pages for NewsView through MiDriveApi.getFeedStream and routes each outcome to a
 * view callback. A newest-feeds request sends a null cursor, and load-more sends the last feed's
 * ids. A failed or empty newest request becomes loadCachedFeeds. A failed or bodiless load-more
 * becomes finishLoadMore.
 */
package com.mibetro.midrive.app.community.news;

import com.mibetro.midrive.app.community.feed.FeedActionPresenter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;

import java.util.List;

public class NewsPresenter extends FeedActionPresenter<NewsView> {

    @Override
    protected void onViewAttached() {
    }

    /**
     * The cursor arguments reach getFeedStream in the order title, type, board id, url, count, the
     * same slots where loadNewestFeeds passes username and null.
     */
    public void loadMoreFeeds(int streamType, FeedBoard feedBoard, String url, String title, int count) {
        subscribeWithObserver(false, MiDriveApi.getFeedStream(title, streamType, feedBoard.id, url, count), new SimpleCallback<MaiCommonResult<List<Feed>>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                checkNetwork();
                getView().finishLoadMore();
            }

            @Override
            public void onSuccess(MaiCommonResult<List<Feed>> result) {
                // A missing body closes the footer, but an empty list is passed on, and
                // appendFeeds treats it as the end of data.
                if (result == null || result.resultBodyObject == null) {
                    getView().finishLoadMore();
                    return;
                }
                getView().appendFeeds(result.resultBodyObject);
            }
        });
    }


    public void loadNewestFeeds(String username, int streamType, final FeedBoard feedBoard, int count) {
        subscribeWithObserver(false, MiDriveApi.getFeedStream(username, streamType, feedBoard.getId(), null, count), new SimpleCallback<MaiCommonResult<List<Feed>>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getView().loadCachedFeeds(feedBoard, true);
            }

            @Override
            public void onSuccess(MaiCommonResult<List<Feed>> result) {
                // isError is true only on a network or parse failure, and false when the server
                // answers with nothing.
                if (result == null || result.resultBodyObject == null || result.resultBodyObject.size() <= 0) {
                    getView().loadCachedFeeds(feedBoard, false);
                } else {
                    getView().showNewestFeeds(result.resultBodyObject);
                }

            }

        });
    }

}
