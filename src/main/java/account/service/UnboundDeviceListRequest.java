/*
 * Fetches the user's devices that are not bound to a car, with separate bind-time and count
 * parameters for online and offline devices, and parses "resultBodyObject" with fastjson into an
 * AccountDeviceDataPage.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class UnboundDeviceListRequest extends JsonResponseListener<AccountDeviceDataPage> {

    @Override
    public AccountDeviceDataPage parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), AccountDeviceDataPage.class);
    }

    public UnboundDeviceListRequest(Context context, ResultCallback<AccountDeviceDataPage> notify) {
        super(context, notify);
    }

    public void getUnboundDevices(Long onlineBindTime, int onlineCount, Long offlineBindTime, int offlineCount) {
        TokenRequestBody tokenBody = new TokenRequestBody(context);
        // Each bind time is added only when non-null, while both counts are always sent, e.g. null
        // offline time with count 5 sends only "offlineCount": 5 for that side.
        if (onlineBindTime != null) {
            tokenBody.addParam("onlineBindTime", onlineBindTime);
        }
        tokenBody.addParam("onlineCount", onlineCount);
        if (offlineBindTime != null) {
            tokenBody.addParam("offlineBindTime", offlineBindTime);
        }
        tokenBody.addParam("offlineCount", offlineCount);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAllDeviceNotBindCarForUser", tokenBody.toString(), this);
    }
}
