/*
 * Deletes an account car by id: deleteAccountCar posts accountCarId to the V2 delete endpoint, and
 * parseResponse reports the server's resultBodyObject flag as a Boolean.
 */
package app.service.car;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class DeleteAccountCarService extends JsonResponseListener<Boolean> {

    public DeleteAccountCarService(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // optBoolean gives false when the key is missing or holds neither a boolean nor a
        // "true"/"false" string, so false covers both a refusal and an unreadable reply.
        return json.optBoolean("resultBodyObject");
    }

    public void deleteAccountCar(long id) {
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        putJsonObject.addParam("accountCarId", id);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/deleteAccountCarByAccountCarId", putJsonObject.toString(), this);
    }
}
