/*
 * Sends the given access token with appType "2" in a TokenRequestBody to the account API's
 * updateXiaomiId path and reports the result as a Boolean.
 */
package account.service;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class XiaomiIdUpdateService extends JsonResponseListener<Boolean> {

    public XiaomiIdUpdateService(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    public void updateXiaomiId(String accessToken) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("xiaomiAccessToken", accessToken);
        // appType goes as the string "2" here, while FeedbackService sends the int 2.
        body.addParam("appType", "2");
        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/updateXiaomiId", body.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // Always true; the reply content is not read.
        return true;
    }
}
