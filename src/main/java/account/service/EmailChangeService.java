/*
 * Changes the account email. changeEmail adds the new address, its verify code and the channel
 * category as deviceType to a TokenRequestBody and posts it to the V3 emailChange path.
 */
package account.service;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class EmailChangeService extends JsonResponseListener<Boolean> {

    public EmailChangeService(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    public void changeEmail(String email, String verifyCode) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("email", email);
        body.addParam("verifyCode", verifyCode);
        body.addParam("deviceType", MiDrive.getFromContext(context).getChannelCategory());
        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/V3/emailChange", body.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // Always true; nothing in the reply is read here.
        return true;
    }
}
