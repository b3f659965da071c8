/*
 * Uploads stored DBDeviceHistory records as one batch of status tracks. uploadDeviceTrackBatch
 * takes the device ID from the first record. It turns each record into an object of its start
 * timestamp and its data bytes written as a JSON array string, and posts the list with event type
 * 1. When there is nothing to send, it calls the callback with TRUE directly. fastjson's
 * JSONObject is imported, so parseResponse names org.json.JSONObject in full.
 */
package com.mibetro.tirepressure.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.tirepressure.model.DBDeviceHistory;

import callback.ResultCallback;

public class UploadDeviceTrackTask extends JsonResponseListener<Boolean> {

    public UploadDeviceTrackTask(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(org.json.JSONObject jsonResult) {
        return null;
    }

    public void uploadDeviceTrackBatch(DBDeviceHistory... historys) {
        // An empty call or a null first element skips the request and reports success at once
        // through the callback.
        if (historys.length > 0 && historys[0] != null) {
            TokenRequestBody param = new TokenRequestBody(context);
            // Every record in the batch is sent under the first record's device ID, so callers
            // should pass records of one device per call.
            param.addParam("deviceId", historys[0].getDeviceId());
            param.addParam("eventType", 1);
            JSONArray array = new JSONArray();
            // entries after the first null one are not uploaded
            for (DBDeviceHistory history : historys) {
                if (history != null) {
                    JSONObject object = new JSONObject();
                    object.put("startTs", history.getStartTs());
                    JSONArray ja = new JSONArray();
                    if (history.getData() != null && history.getData().length > 0) {
                        // Java bytes are signed, so each value goes in between -128 and 127: data
                        // {1, -1} yields content "[1,-1]".
                        for (byte b : history.getData()) {
                            ja.add(b);
                        }
                    }
                    // content holds the array's JSON text as a string, not a nested array; null or
                    // empty data gives "[]".
                    object.put("content", ja.toString());
                    array.add(object);
                } else {
                    break;
                }
            }
            param.addParam("trackList", array);
            getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/uploadDeviceStatusTrackBatch",
                    param.toString(), this);
        } else {
            this.callback.onResponse(Boolean.TRUE);
        }
    }
}
