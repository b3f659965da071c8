/*
 * Loads the carousel banners and feed boards for TopicView through MiDriveApi and passes the
 * results to the view. Boards that come back non-empty are also stored as JSON in AppPreferences2.
 * An empty response or a failed request falls back to that cache, and showEmpty is called when no
 * cache exists. The Gson instance is created in onViewAttached, so the cache helpers work only
 * after a view has been attached.
 */
package com.mibetro.midrive.app.community.topic;

import android.text.TextUtils;

import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.utils.AppPreferences2;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TopicPresenter extends RxPresenter<TopicView> {
    Gson gson;

    @Override
    protected void onViewAttached() {
        gson = new Gson();
    }

    private void showCachedOrEmpty() {
        List<FeedBoard> boardList = loadCachedBoards();
        if (boardList != null) {
            getView().showBoards(boardList);
        } else {
            getView().showEmpty();
        }
    }

    public List<FeedBoard> loadCachedBoards() {
        String boardData = AppPreferences2.getInstance().getFeedBoards();
        if (TextUtils.isEmpty(boardData)) return null;
        // Parses the cached JSON into a list of FeedBoard; an empty or absent preference returns
        // null.
        return gson.fromJson(boardData, new TypeToken<List<FeedBoard>>() {
        }.getType());
    }

    private void cacheBoards(List<FeedBoard> boardList) {
        AppPreferences2.getInstance().setFeedBoards(gson.toJson(boardList));
    }

    void loadBanners(){
        subscribeWithObserver(
                false,
                MiDriveApi.getBannersByType(2),
                new RequestCallback<MaiCommonResult<List<DBBanner>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the view's current banners are left unchanged.
                        getView().showError();
                    }

                    @Override
                    public void onSuccess(MaiCommonResult<List<DBBanner>> res) {
                        // Only a non-empty list replaces the banners; an empty or null result
                        // keeps what is shown.
                        if (res != null && res.resultBodyObject != null
                                && res.resultBodyObject.size() > 0) {
                            for(DBBanner temp: res.resultBodyObject){
                                // Type 2 matches the type HotTopicFragment reads from the local
                                // cache in initViews, so saved network banners are found on the
                                // next start.
                                temp.setType(2);
                            }
                            getView().updateBanners(res.resultBodyObject);
                        }
                    }
                }
        );
    }

    public void loadBoards(boolean loadMore) {
        subscribeWithObserver(false, MiDriveApi.getFeedBoards(),
                new SimpleCallback<MaiCommonResult<List<FeedBoard>>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<List<FeedBoard>> result) {
                        // A non-empty list is shown and then cached; anything else falls back to
                        // the cache.
                        if (result != null && result.resultBodyObject != null
                                && result.resultBodyObject.size() > 0) {
                            getView().showBoards(result.resultBodyObject);
                            cacheBoards(result.resultBodyObject);
                        } else {
                            showCachedOrEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // After the base error handling and a network check, the cached boards are
                        // shown if any.
                        checkNetwork();
                        showCachedOrEmpty();
                    }
                });
    }

    public void reloadBanners() {
        loadBanners();
    }
}
