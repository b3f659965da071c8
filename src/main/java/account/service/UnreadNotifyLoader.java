/*
 * Fetches the account's unread notifications as a NotifyPage. The request body holds only what
 * TokenRequestBody builds from the context, with no added parameters, and the reply's
 * resultBodyObject text is bound to NotifyPage with fastjson.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.NotifyPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class UnreadNotifyLoader extends JsonResponseListener<NotifyPage>{

    public UnreadNotifyLoader(Context context, ResultCallback<NotifyPage> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public NotifyPage parseResponse(JSONObject content) {
        // A missing resultBodyObject reaches fastjson as an empty string, which parseObject turns
        // into null rather than an empty page.
        return JSON.parseObject(content.optString("resultBodyObject"),NotifyPage.class);
    }

    public void requestUnreadNotify() {
        TokenRequestBody body = new TokenRequestBody(context);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/getUnreadAccountNotify", body.toString(), this);
    }
}
