/*
 * Fetches the devices tied to an account car. Both request methods post a token body to the same
 * V2 getDeviceByAccountCarId endpoint, and the second also adds bindType. parseResponse maps
 * resultBodyObject onto a single AccountDeviceDataPage for the callback.
 */
package app.service.car;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class AccountDeviceService extends JsonResponseListener<AccountDeviceDataPage> {

    public AccountDeviceService(Context context, ResultCallback<AccountDeviceDataPage> listener) {
        super(context, listener);
    }

    @Override
    public AccountDeviceDataPage parseResponse(JSONObject json) {
        return JSON.parseObject(json.optString("resultBodyObject"), AccountDeviceDataPage.class);
    }

    /**
     * Sends only accountCarId, with no bindType key.
     */
    public void getDevicesByAccountCar(long accountCarId) {
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        putJsonObject.addParam("accountCarId", accountCarId);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getDeviceByAccountCarId", putJsonObject.toString(), this);
    }

    /**
     * Same body plus bindType; the capitalised parameter is sent under the lower-case key
     * bindType.
     */
    public void getDevicesByAccountCarAndBindType(long accountCarId, int BindType) {
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        putJsonObject.addParam("accountCarId", accountCarId);
        putJsonObject.addParam("bindType", BindType);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getDeviceByAccountCarId", putJsonObject.toString(), this);
    }
}
