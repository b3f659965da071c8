/*
 * Posts an agreement version number to the server's update endpoint in a TokenRequestBody under
 * agreementVersion.
 */
package account.service;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class UserAgreementVersionUpdater extends JsonResponseListener<Boolean>{

    public UserAgreementVersionUpdater(Context context, ResultCallback<Boolean> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject content) {

        // The reply content is not read and true is returned, so a true result says only that a
        // response reached parsing, not what the server decided.
        return true;

    }

    public void updateUserAgreementVersion(int version) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        body.addParam("agreementVersion",version);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/updateUserAgreementVersion", body.toString(), this);
    }
}
