/*
 * Abstract base for presenters that provide boolean state; it holds the activity only through a
 * weak reference, so the presenter does not keep the activity alive by itself.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.presenter.BooleanStateProvider;

import java.lang.ref.WeakReference;

public abstract class BaseDevicePresenter implements BooleanStateProvider {

    WeakReference<BaseDeviceActivity> activityRef;

    public BaseDevicePresenter(BaseDeviceActivity activity) {
        this.activityRef = new WeakReference<BaseDeviceActivity>(activity);
    }
}
