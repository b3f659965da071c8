/*
 * Sends the speed and position watermark choice through SetSpeedWatermarkTask and relays the
 * Boolean reply, with the original value, to onModifyResult. Any error becomes onModifyFail, and
 * its code and message are dropped.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SetSpeedWatermarkTask;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingSpeedPositionWatermarkActivity;

import callback.ResultCallback;
import contract.SpeedWatermarkContract;

public class SpeedPositionWatermarkPresenter implements SpeedWatermarkContract {
    private SettingSpeedPositionWatermarkActivity activity;

    public SpeedPositionWatermarkPresenter(SettingSpeedPositionWatermarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setWatermark(final String value) {
        new SetSpeedWatermarkTask(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // The response is forwarded unchecked, so a false or null reply reaches
                // onModifyResult, not onModifyFail.
                activity.onModifyResult(response, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFail();
            }
        }).request(value);
    }
}
