/*
 * Routes three time settings to three separate interactors. The network time switch goes to
 * SettingFlagEightCommand, the GPS time switch to GpsTimeSetter and a manual time value to
 * ClockSetter. Each passes its Boolean reply and the original string to its own result method,
 * while every error lands in the shared onModifyFail with code and message dropped. The calls are
 * independent: nothing here orders them or keeps state between them.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.ClockSetter;
import com.mibetro.calverel.interactor.hisicardvapi.GpsTimeSetter;
import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagEightCommand;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingSystemTimeActivity;

import callback.ResultCallback;
import contract.SystemTimeContract;

public class SystemTimePresenter implements SystemTimeContract {
    private SettingSystemTimeActivity activity;

    public SystemTimePresenter(SettingSystemTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setNetworkTimeEnable(final String value) {
        new SettingFlagEightCommand(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // As in the other two methods, the reply is forwarded without checking, so the
                // activity decides what a false or null result means.
                activity.onInternetTimeResult(response, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFail();
            }
        }).send(value);
    }

    @Override
    public void setGpsTimeEnable(final String value) {
        new GpsTimeSetter(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.onGpsTimeResult(response, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFail();
            }
        }).send(value);
    }

    @Override
    public void setSystemTime(final String value) {
        new ClockSetter(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.onCorrectTimeResult(response, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFail();
            }
        }).send(value);
    }
}
