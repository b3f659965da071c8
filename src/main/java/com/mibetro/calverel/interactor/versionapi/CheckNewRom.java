/*
 * Checks for new firmware for a device and keeps the latest answer in the local DeviceDatabase.
 * Both request methods first store the device ID and channel in fields. parseResponse later stamps
 * those, plus the current time, onto the parsed DBDeviceOtaInfo, saves it on an io-scheduler
 * thread and returns it to the callback. checkNewRom answers from the stored record if it was
 * queried less than 5000 ms ago, and otherwise posts to the V3 checkNewRomFromApp endpoint.
 * checkCameraRom always posts, using fixed values.
 */
package com.mibetro.calverel.interactor.versionapi;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDeviceOtaInfo;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.RouteNavigator;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import callback.ResultCallback;

import org.json.JSONObject;

public class CheckNewRom extends JsonResponseListener<DBDeviceOtaInfo> {

    /**
     * Set by whichever request method ran last and read in parseResponse, so a response is tagged
     * with the ID of the most recent request made through this object.
     */
    private String deviceId;

    private Long channel;

    /**
     * Taken once in the constructor and used both to read the stored info and to save new results.
     */
    private final DeviceDatabase manager;

    public CheckNewRom(Context context, ResultCallback<DBDeviceOtaInfo> callback) {
        super(context, callback);
        this.manager = DeviceDatabase.getInstance(context);
    }

    @Override
    public DBDeviceOtaInfo parseResponse(JSONObject response) {
        // The null check below skips the stamping when parsing produced no object.
        final DBDeviceOtaInfo otaInfo = JSON.parseObject(response.optString("resultBodyObject"), DBDeviceOtaInfo.class);
        if (otaInfo != null) {
            otaInfo.setDeviceId(deviceId);
            otaInfo.setChannel(channel);
            // checkNewRom compares against this query time to decide whether it can skip the
            // network.
            otaInfo.setQueryTime(System.currentTimeMillis());
        }
        // The save runs on an RxJava io thread, and the result is returned without waiting for it.
        // So a checkNewRom call made right after may still read the older record.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                manager.saveOtaInfo(otaInfo);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
        return otaInfo;
    }

    /**
     * 通过离线ID去查询新固件
     */
    public void checkNewRom(Long channel, Integer deviceType, Integer deviceModule, String deviceId, String baseVersion, String baseSubversion, int deviceCategory) {
        // The fields are set before the stored-record check, so that a network result is tagged
        // with this device and channel.
        this.deviceId = deviceId;
        this.channel = channel;
        // 5秒内不重复查询数据
        DBDeviceOtaInfo otaInfo = manager.getOtaInfo(deviceId);
        // A stored record counts as fresh only if its query time is within 5000 ms of now, in
        // either direction. For example, a query at 10,000 checked at 13,000 gives 3,000, which is
        // under 5000, so the record is reused. Checked at 16,000, the gap is 6,000, so a new
        // request is made.
        if (otaInfo != null && otaInfo.getQueryTime() != null && Math.abs(System.currentTimeMillis() - otaInfo.getQueryTime()) < 5000) {
            // When the stored record is reused, the callback is called directly on the caller's
            // thread and parseResponse is skipped.
            callback.onResponse(otaInfo);
        } else {
            TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
            // Channel, type and module are sent only when deviceType is non-null; deviceModule is
            // passed as given.
            if (deviceType != null) {
                tokenRequestBody.addParam("deviceChannel", channel);
                tokenRequestBody.addParam("deviceType", deviceType);
                tokenRequestBody.addParam("deviceModule", deviceModule);
            }
            tokenRequestBody.addParam("deviceId", deviceId);
            tokenRequestBody.addParam("baseVersion", baseVersion);
            tokenRequestBody.addParam("baseSubversion", baseSubversion);
            tokenRequestBody.addParam("deviceCategory", deviceCategory);
            // The base URL comes from an IConfigProvide looked up through RouteNavigator, not from
            // the inherited configProvider the other requests use.
            IConfigProvide configProvide = RouteNavigator.getService(IConfigProvide.class);
            getHttpService().post(configProvide.getBaseUrl() + "/versionApi/V3/checkNewRomFromApp", tokenRequestBody.toString(), this);
        }
    }

    /**
     * Unlike checkNewRom, this never reads the stored record and always makes a request.
     */
    public void checkCameraRom(String deviceId, Long channel, Integer deviceType, Integer deviceModule) {
        this.deviceId = deviceId;
        this.channel = channel;
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceChannel", channel);
        tokenRequestBody.addParam("deviceType", deviceType);
        tokenRequestBody.addParam("deviceModule", deviceModule);
        // Fixed values are sent here: category 3, an empty base version, subversion "a" and an
        // empty device ID. The deviceId argument is still stored above for tagging the result.
        tokenRequestBody.addParam("deviceCategory", 3);
        tokenRequestBody.addParam("baseVersion", "");
        tokenRequestBody.addParam("baseSubversion", "a");
        tokenRequestBody.addParam("deviceId", "");
        IConfigProvide configProvide = RouteNavigator.getService(IConfigProvide.class);
        getHttpService().post(configProvide.getBaseUrl() + "/versionApi/V3/checkNewRomFromApp", tokenRequestBody.toString(), this);
    }
}
