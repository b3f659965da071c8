/*
 * Asks the server to refresh the download address of the account's data export and passes the
 * updated AccountDataDownload to the callback. The same object sends the POST and, as its
 * listener, parses the reply's resultBodyObject into the model.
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
 * 刷新下载地址
 */
public class DownloadUrlRefresher extends JsonResponseListener<AccountDataDownload> {
    public DownloadUrlRefresher(Context context, ResultCallback<AccountDataDownload> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public AccountDataDownload parseResponse(JSONObject json) {
        return JSON.parseObject(json.optString("resultBodyObject"), AccountDataDownload.class);
    }

    public void refreshDownloadUrl() {
        // The request carries only the token body built from the context, so the endpoint path
        // alone selects the refresh action.
        TokenRequestBody body = new TokenRequestBody(context);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/refreshDownloadUrl",
                body.toString(), this);
    }
}
