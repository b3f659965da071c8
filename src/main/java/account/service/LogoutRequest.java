/*
 * Posts a body holding only the token to the logout endpoint. Any reply that reaches parseResponse
 * is reported as true, so the result carries no data from the response.
 */
package account.service;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class LogoutRequest  extends JsonResponseListener<Boolean> {

    public LogoutRequest(Context context, ResultCallback<Boolean> notify) {
        super(context, notify);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        // The response content is not read.
        return true;
    }

    public void logout() {
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V3/userLogOut", new TokenRequestBody(context).toString(), this);
    }
}
