/*
 * Turns a one-shot device status query into an RxJava Observable. Each subscription asks
 * CardvStateManager for the status, then emits the unsynced flag once and completes.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.manager.CardvStateManager;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.presenter.BooleanStateProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class DeviceCheckPresenterImpl extends BaseDevicePresenter implements BooleanStateProvider {

    public DeviceCheckPresenterImpl(BaseDeviceActivity activity) {
        super(activity);
    }

    private void subscribeDevice(ObservableEmitter<Boolean> e) throws Exception {
        // activityRef is inherited, not declared here; the stream completes only when the manager
        // invokes this callback, so a query that never answers leaves subscribers waiting.
        CardvStateManager.getInstance(activityRef.get()).queryStatus(hasUnSynced -> emitResult(e, hasUnSynced));
    }

    private static void emitResult(ObservableEmitter<Boolean> e, Boolean hasUnSynced) throws Exception {
        e.onNext(hasUnSynced);
        e.onComplete();
    }

    @Override
    public Observable<Boolean> observeLoading() {
        return Observable.create(e -> {
            subscribeDevice(e);
        });
    }
}
