/*
 * Fetches the account's full user info. getAllUserInfo posts a TokenRequestBody with no extra
 * params, and the reply is parsed from resultBodyObject into AllUserInfo and handed to
 * DataRepository before being returned.
 */
package account.service;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class AllUserInfoService extends JsonResponseListener<AllUserInfo> {

    public AllUserInfoService(Context context, ResultCallback<AllUserInfo> callback) {
        super(context, callback);
    }

    public void getAllUserInfo() {
        TokenRequestBody body = new TokenRequestBody(context);
        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/getAllUserInfo", body.toString(), this);
    }

    @Override
    public AllUserInfo parseResponse(JSONObject json) {
        String dataStr =  json.optString("resultBodyObject");
        AllUserInfo userInfo =  JSON.parseObject(dataStr, AllUserInfo.class);
        // The caller receives whatever saveAllUserInfo returns, not the freshly parsed object
        // itself, so the repository sees the data before the result is passed on.
        return DataRepository.getInstance(context).saveAllUserInfo(userInfo);
    }
}
