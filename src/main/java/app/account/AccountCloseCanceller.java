/*
 * Sends a token-authenticated POST that cancels a pending account closure and reports success to
 * the supplied callback. The object is its own response listener: cancelCloseAccount starts the
 * request, and the base listener passes the JSON reply to parseResponse.
 */
package app.account;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

/**
 * 取消账号注销
 */
public class AccountCloseCanceller extends JsonResponseListener<Boolean> {

    public AccountCloseCanceller(Context context, ResultCallback<Boolean> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // The reply body is not read, so any response that reaches parsing yields true.
        return Boolean.TRUE;
    }

    public void cancelCloseAccount() {
        TokenRequestBody body = new TokenRequestBody(context);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/closeAccountCancel", body.toString(), this);
    }
}
