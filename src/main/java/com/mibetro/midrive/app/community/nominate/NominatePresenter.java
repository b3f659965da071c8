/*
 * Fetches banners and feed pages for the hot-topic screen and hands each outcome to the attached
 * NominateView. Each request goes through subscribeWithObserver from the base presenter.
 * First-page failures fall back to the view's cache, load-more failures end the footer's loading
 * state, and banner failures are ignored.
 */
package com.mibetro.midrive.app.community.nominate;

import com.mibetro.midrive.app.community.feed.FeedActionPresenter;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;
import com.google.gson.Gson;

import java.util.List;

public class NominatePresenter extends FeedActionPresenter<NominateView> {

    Gson gson;

    void fetchBanners() {
        subscribeWithObserver(false, MiDriveApi.getBannersByType(2), new RequestCallback<MaiCommonResult<List<DBBanner>>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(MaiCommonResult<List<DBBanner>> result) {
                // Only a non-empty result is passed on, so a failed or empty response leaves the
                // cached banners on screen.
                if (result != null && result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                    for (DBBanner banner : result.resultBodyObject) {
                        // Each banner is tagged type 2 so that, once the view saves it,
                        // loadBanners finds it with getBanners(2).
                        banner.setType(2);
                    }

                    getView().showBanners(result.resultBodyObject);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }


    public void fetchFeeds(final int region, int type, String selectedUrl, String selectedTitle, int limit) {
        subscribeWithObserver(false, MiDriveApi.getFeedStream(selectedTitle, region, type, selectedUrl, limit), new SimpleCallback<MaiCommonResult<List<Feed>>>() {


            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors also check the network before ending the load-more state.
                checkNetwork();
                getView().onLoadMoreEnd();
            }

            @Override
            public void onSuccess(MaiCommonResult<List<Feed>> result) {
                // A null body ends the load as failed, while an empty list goes to appendFeeds,
                // which ends it with no more data.
                if (result != null && result.resultBodyObject != null) {
                    getView().appendFeeds(result.resultBodyObject);
                } else {
                    getView().onLoadMoreEnd();
                }

            }
        });
    }

    public void fetchFirstPage(String selectedTtile, int region, int type, int limit) {
        // The fourth argument, the other cursor field, is null so the stream starts from the top.
        subscribeWithObserver(false, MiDriveApi.getFeedStream(selectedTtile, region, type, null, limit), new SimpleCallback<MaiCommonResult<List<Feed>>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getView().showCachedFeeds();
            }

            @Override
            public void onSuccess(MaiCommonResult<List<Feed>> result) {
                // An error and an empty or missing page both fall back to the cached first page.
                if (result != null && result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                    getView().showFeeds(result.resultBodyObject);
                } else {
                    getView().showCachedFeeds();
                }
            }
        });
    }


    @Override
    protected void onViewAttached() {
        gson = new Gson();
    }

}
