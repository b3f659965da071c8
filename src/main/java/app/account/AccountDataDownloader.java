/*
 * Asks the server for the account's data-download record and delivers it to the callback as an
 * AccountDataDownload. requestDataDownload posts the token body with this object as listener, and
 * parseResponse maps the reply's resultBodyObject field onto the model with fastjson.
 */
package app.account;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountDataDownload;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

/**
 * 下载账户数据下载请求
 */
public class AccountDataDownloader extends JsonResponseListener<AccountDataDownload> {
    public AccountDataDownloader(Context context, ResultCallback<AccountDataDownload> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public AccountDataDownload parseResponse(JSONObject json) {
        // optString returns an empty string, not null, when resultBodyObject is missing, and that
        // string is what fastjson then parses.
        return JSON.parseObject(json.optString("resultBodyObject"), AccountDataDownload.class);
    }

    public void requestDataDownload() {
        TokenRequestBody body = new TokenRequestBody(context);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/accountDataDownload",
                body.toString(), this);
    }
}
