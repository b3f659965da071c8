/*
 * Loads a single account car by id: getAccountCar posts the id as accountCarId in a token body,
 * and parseResponse maps resultBodyObject onto a DBCarserviceAccountcar through fastjson.
 */
package app.service.car;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class AccountCarService extends JsonResponseListener<DBCarserviceAccountcar> {

    public AccountCarService(Context context, ResultCallback<DBCarserviceAccountcar> listener) {
        super(context, listener);
    }

    @Override
    public DBCarserviceAccountcar parseResponse(JSONObject json) {
        // Reads resultBodyObject as text, so a nested JSON object is parsed again from its string
        // form.
        return JSON.parseObject(json.optString("resultBodyObject"), DBCarserviceAccountcar.class);
    }

    public void getAccountCar(long id) {
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        putJsonObject.addParam("accountCarId", id);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/carserviceApi/getAccountCarByID", putJsonObject.toString(), this);
    }
}
