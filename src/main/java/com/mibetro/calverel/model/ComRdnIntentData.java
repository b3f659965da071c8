package com.mibetro.calverel.model;

import android.app.Activity;

import com.mibetro.calverel.ui.presenter.BaseSettingPresenter;

/**
 * What CommonRedesignSettingActivity is started with: the starting activity, the device, whether
 * the list is stacked from the bottom, the connection type (CalveRelConstants.OPTION_36 Wi-Fi,
 * OPTION_37 Bluetooth, ...) and the data type (which settings page; 0 is the main list). When
 * started from a settings presenter, the presenter builds the intent (with the device and data
 * type) and no device id is needed here.
 */
public class ComRdnIntentData {

    private final Activity activity;
    private String mDeviceId;
    private final boolean bottomStack;
    private final int conType;
    private int dataType;
    private BaseSettingPresenter presenter;

    public ComRdnIntentData(Activity activity, String deviceId, boolean bottomStack, int conType, int dataType) {
        this.activity = activity;
        this.mDeviceId = deviceId;
        this.bottomStack = bottomStack;
        this.conType = conType;
        this.dataType = dataType;
    }

    public ComRdnIntentData(Activity activity, boolean bottomStack, int conType, BaseSettingPresenter presenter) {
        this.activity = activity;
        this.bottomStack = bottomStack;
        this.conType = conType;
        this.presenter = presenter;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    public boolean isBottomStack() {
        return bottomStack;
    }

    public int getConType() {
        return conType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public BaseSettingPresenter getPresenter() {
        return presenter;
    }
}
