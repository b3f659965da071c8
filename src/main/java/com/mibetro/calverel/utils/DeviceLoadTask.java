package com.mibetro.calverel.utils;

import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.presenter.BooleanStateProvider;
import com.mibetro.calverel.ui.presenter.impl.DeviceCheckPresenter;
import com.mibetro.calverel.ui.presenter.impl.DeviceCheckPresenterImpl;

import io.reactivex.Observable;

/**
 * Readies the device before its file list is read: model 1 (Hisi) through the Hisi state query,
 * model 2 (Mstar) through a connection check. Emits true when the device answered.
 */
public class DeviceLoadTask {
    private final BooleanStateProvider provider;

    public DeviceLoadTask(int model, BaseDeviceActivity activity) {
        switch (model) {
            case 1:
                provider = new DeviceCheckPresenterImpl(activity);
                break;
            case 2:
                provider = new DeviceCheckPresenter(activity);
                break;
            default:
                provider = null;
        }
    }

    public Observable<Boolean> load() {
        if (provider == null) {
            return Observable.just(false);
        }
        return provider.observeLoading();
    }
}
