/*
 * Reads the current user-agreement version from the server as an Integer. The request carries only
 * the TokenRequestBody fields, and the reply's resultBodyObject is read with optInt.
 */
package account.service;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class UserAgreementVersionLoader extends JsonResponseListener<Integer> {

    public UserAgreementVersionLoader(Context context, ResultCallback<Integer> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public Integer parseResponse(JSONObject content) {
        // 0 is the fallback: optInt already gives 0 when the value is missing or not numeric, and
        // the catch keeps 0 for any other failure.
        int version = 0;
        try {
            version = content.optInt("resultBodyObject");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public void requestUserAgreementVersion() {
        TokenRequestBody body = new TokenRequestBody(this.context);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getUserAgreementVersion", body.toString(), this);
    }
}
