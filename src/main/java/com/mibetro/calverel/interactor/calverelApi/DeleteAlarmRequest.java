/*
 * Deletes one alarm by its id. deleteAlarm posts the id to deleteDeviceAlarm, and parseResult
 * reports resultBodyObject as a Boolean.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import callback.ResultCallback;

import org.json.JSONObject;

/**
 * 删除警告
 **/
public class DeleteAlarmRequest extends JsonResponseListener<Boolean> {

    public DeleteAlarmRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    public void deleteAlarm(String id) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("id", id);
        // 请求接口
        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/deleteDeviceAlarm", tokenRequestBody.toString(), this);

    }

    @Override
    public Boolean parseResult(JSONObject rootObject) {
        // A missing or non-boolean resultBodyObject gives false, which cannot be told apart from
        // an explicit false.
        return rootObject.optBoolean("resultBodyObject");
    }


}
