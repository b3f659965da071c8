/*
 * Checks whether a connection to the device can be made and reports the result as an RxJava
 * Observable. Nothing runs until something subscribes. Each subscriber triggers its own
 * ConnectionManager.connect call, which gets the isMstarModel flag for the activity's plugin. The
 * Boolean passed back to the callback goes to that subscriber.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.manager.ConnectionManager;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.presenter.BooleanStateProvider;
import com.mibetro.calverel.utils.CalveRelUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class DeviceCheckPresenter extends BaseDevicePresenter implements BooleanStateProvider {

    public DeviceCheckPresenter(BaseDeviceActivity activity) {
        super(activity);
    }

    @Override
    public Observable<Boolean> observeLoading() {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> subscribeCheck(emitter));
    }

    private void subscribeCheck(ObservableEmitter<Boolean> emitter) throws Exception {
        ConnectionManager.getInstance(activityRef.get()).connect(value -> emitValue(emitter, value), CalveRelUtils.isMstarModel(activityRef.get().getPluginName()));
    }

    /**
     * The first value also completes the stream.
     */
    private static void emitValue(ObservableEmitter<Boolean> emitter, Boolean value) throws Exception {
            emitter.onNext(value);
            emitter.onComplete();
    }
}
