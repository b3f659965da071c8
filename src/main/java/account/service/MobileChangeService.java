/*
 * Changes the account's mobile number. changeMobile adds the number, its verify code and the
 * channel category as deviceType to a TokenRequestBody and posts it to the V3 mobileChange path.
 */
package account.service;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class MobileChangeService extends JsonResponseListener<Boolean> {

    public MobileChangeService(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    public void changeMobile(String mobile, String verifyCode) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("mobile", mobile);
        body.addParam("verifyCode", verifyCode);
        body.addParam("deviceType", MiDrive.getFromContext(context).getChannelCategory());
        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/V3/mobileChange", body.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // Always true; the reply's content is ignored, so the Boolean says nothing beyond this
        // method having been reached.
        return true;
    }
}
