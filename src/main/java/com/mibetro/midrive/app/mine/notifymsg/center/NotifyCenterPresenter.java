package com.mibetro.midrive.app.mine.notifymsg.center;

import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;

/**
 * Loads the per-type message overview for the message centre.
 */
public class NotifyCenterPresenter extends RxPresenter<NotifyCenterView> {

    @Override
    protected void onViewAttached() {
    }

    /**
     * A failed result or a request error goes to showError; a success with no list shows an
     * empty centre.
     */
    public void loadOverviews(boolean showProgress) {
        addDisposable(bindWithProgressFlag(MiDriveApi.getNotifyOverview(), showProgress)
                .subscribe(this::onOverviews, this::onError));
    }

    private void onOverviews(MaiCommonResult<NotifyOverViewWrap> result) {
        if (isViewUnavailable()) {
            return;
        }
        if (!result.isSuccess()) {
            getView().showError(new Exception(result.errorMessage));
            return;
        }
        getView().showOverviews(result.resultBodyObject != null ? result.resultBodyObject.getResult() : null);
    }

    private void onError(Throwable throwable) {
        if (!isViewUnavailable()) {
            getView().showError(throwable);
        }
    }
}
