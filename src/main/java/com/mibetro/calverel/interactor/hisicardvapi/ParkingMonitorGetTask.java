/*
 * Reads the device's parking monitor state and maps the JSON reply onto HisiParkingMonitorAttr
 * with fastjson.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiParkingMonitorAttr;

/**
 * 获取停车监控状态
 */
public class ParkingMonitorGetTask extends HisiCardvRequest<HisiParkingMonitorAttr> {

    @Override
    public HisiParkingMonitorAttr parseResult(String result) {
        // Null or empty text returns null instead of a default object, so a null result means
        // there was no usable reply.
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        return JSON.parseObject(result, HisiParkingMonitorAttr.class);
    }

    public ParkingMonitorGetTask(Context context, ResultCallback<HisiParkingMonitorAttr> listener) {
        super(context, listener);
    }

    public void request() {
        execute(HisiCommands.getParkingMonitorCommand(context));
    }
}
