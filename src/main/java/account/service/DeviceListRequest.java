/*
 * Fetches a page of the user's devices, with separate bind-time and count parameters for online
 * and offline devices, and parses "resultBodyObject" with fastjson into an AccountDeviceDataPage.
 * Both request methods post to the same endpoint; getDevicesByCarType also sends a one-car-type
 * filter, getAllDeviceForUserByTime sends none.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListRequest extends JsonResponseListener<AccountDeviceDataPage> {

    @Override
    public AccountDeviceDataPage parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), AccountDeviceDataPage.class);
    }

    public DeviceListRequest(Context context, ResultCallback<AccountDeviceDataPage> notify) {
        super(context, notify);
    }

    /**
     * 根据设备类型获取所有设备
     */
    public void getDevicesByCarType(int bindcarTypes, Long onlineBindTime, int onlineCount, Long offlineBindTime, int offlineCount) {
        TokenRequestBody tokenBody = new TokenRequestBody(context);
        JSONArray cars = new JSONArray();
        // The endpoint takes a list of car types, so the single value is wrapped, e.g. 3 is sent
        // as [3].
        cars.put(bindcarTypes);
        tokenBody.addParam("bindCarTypes", cars);
        // Each bind time is added only when non-null, while both counts are always sent, e.g. null
        // online time with count 10 sends just "onlineCount": 10 for that side.
        if (onlineBindTime != null) {
            tokenBody.addParam("onlineBindTime", onlineBindTime);
        }
        tokenBody.addParam("onlineCount", onlineCount);
        if (offlineBindTime != null) {
            tokenBody.addParam("offlineBindTime", offlineBindTime);
        }
        tokenBody.addParam("offlineCount", offlineCount);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAllDeviceForUser", tokenBody.toString(), this);
    }

    /**
     * Same body as getDevicesByCarType minus the "bindCarTypes" filter.
     */
    public void getAllDeviceForUserByTime(Long onlineBindTime, int onlineCount, Long offlineBindTime, int offlineCount) {
        TokenRequestBody tokenBody = new TokenRequestBody(context);
        if (onlineBindTime != null) {
            tokenBody.addParam("onlineBindTime", onlineBindTime);
        }
        tokenBody.addParam("onlineCount", onlineCount);
        if (offlineBindTime != null) {
            tokenBody.addParam("offlineBindTime", offlineBindTime);
        }
        tokenBody.addParam("offlineCount", offlineCount);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAllDeviceForUser", tokenBody.toString(), this);
    }


}
