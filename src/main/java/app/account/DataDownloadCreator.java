/*
 * Creates a new account data-download request on the server and returns the resulting
 * AccountDataDownload to the callback. createDownloadRequest posts the token body to the create
 * endpoint and registers this object as listener, and parseResponse reads the model from the
 * reply's resultBodyObject field.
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
 * 创建账户数据下载请求
 */
public class DataDownloadCreator extends JsonResponseListener<AccountDataDownload> {
    public DataDownloadCreator(Context context, ResultCallback<AccountDataDownload> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public AccountDataDownload parseResponse(JSONObject json) {
        return JSON.parseObject(json.optString("resultBodyObject"), AccountDataDownload.class);
    }

    /**
     * Each call builds a fresh token body and sends a new request, because the class keeps no
     * state between calls.
     */
    public void createDownloadRequest() {
        TokenRequestBody body = new TokenRequestBody(context);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/createAccountDataDownload",
                body.toString(), this);
    }
}
