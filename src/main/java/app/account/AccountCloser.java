/*
 * Requests closure of the signed-in account with a POST that carries only the token body, and
 * reports the outcome to the given callback. It passes itself as listener, so the reply comes back
 * through parseResponse.
 */
package app.account;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

/**
 * 申请账户注销
 */
public class AccountCloser extends JsonResponseListener<Boolean> {

    public AccountCloser(Context context, ResultCallback<Boolean> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // The JSON reply is ignored, and reaching this point always yields true.
        return Boolean.TRUE;
    }

    public void closeAccount() {
        TokenRequestBody body = new TokenRequestBody(context);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/closeAccount", body.toString(), this);
    }
}
