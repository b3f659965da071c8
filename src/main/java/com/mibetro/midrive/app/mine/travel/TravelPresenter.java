/*
 * Runs two travel network requests for a TravelView: one fetches a track download URL for a single
 * trip, the other fetches a page of paths for devices over a time range. Each method returns
 * without a request when checkNetwork returns true. Otherwise it hands the API observable to
 * subscribeWithObserver with a callback that forwards results to the view.
 */
package com.mibetro.midrive.app.mine.travel;

import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;

import java.util.List;

public class TravelPresenter extends RxPresenter<TravelView> {

    @Override
    protected void onViewAttached() {

    }

    public void fetchTrackUrl(final WheelPathReDesignBean.ListBean bean) {
        if (checkNetwork()) {
            return;
        }
        // prepareTrackDownload is sent from onStart, ahead of the response. onError and onComplete do
        // nothing here.
        subscribeWithObserver(false, MiDriveApi.getTrackDownloadUrl(bean.getId()), new RequestCallback<MaiCommonResult<String>>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable err) {

            }

            @Override
            public void onSuccess(MaiCommonResult<String> par) {
                // The body string goes to showResult without a check of the result's success flag.
                TravelPresenter.this.getView().showResult(par.resultBodyObject);
            }

            @Override
            public void onStart() {
                TravelPresenter.this.getView().prepareTrackDownload(bean);
            }
        });
    }

    public void fetchPathList(List<String> deviceIDs, Long startTs, Long endTs, Long accountID, Integer page, Integer pageSize,boolean isTrip) {
        if (checkNetwork()) {
            return;
        }
        // The arguments pass straight to getWheelPaths. isTrip is not sent to the server; it is
        // forwarded to showPathDetails unchanged.
        subscribeWithObserver(false, MiDriveApi.getWheelPaths(deviceIDs, startTs, endTs, accountID, page, pageSize), new RequestCallback<MaiCommonResult<WheelPathReDesignBean>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                // Only completion hides progress; nothing in this request shows it.
                TravelPresenter.this.getView().hideCircleProgress();
            }

            @Override
            public void onError(Throwable err) {
                TravelPresenter.this.getView().showError(err);
            }

            @Override
            public void onSuccess(MaiCommonResult<WheelPathReDesignBean> par) {
                // A failed result is turned into a Throwable carrying the server's error message,
                // so the view handles it through the same showError path as a transport error.
                if (par.isSuccess()) {
                    TravelPresenter.this.getView().showPathDetails(par.resultBodyObject,isTrip);
                } else {
                    TravelPresenter.this.getView().showError(new Throwable(par.errorMessage));
                }
            }
        });
    }
}
