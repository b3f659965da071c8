/*
 * Deletes one monitor video on the server by id. deleteVideo adds videoId to a TokenRequestBody
 * and posts it to the V3 delete path, and parseResponse turns resultBodyObject into the Boolean
 * outcome.
 */
package account.service;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class DeleteMonitorVideoService extends JsonResponseListener<Boolean> {

    public DeleteMonitorVideoService(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    public void deleteVideo(String videoId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("videoId", videoId);
        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/V3/deleteDeviceMonitorVideoByVideoId", body.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // Yields false when the field is missing or cannot be read as a boolean.
        return json.optBoolean("resultBodyObject");
    }
}
