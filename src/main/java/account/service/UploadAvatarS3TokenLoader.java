/*
 * Requests a presigned upload URL for a given upload type and binds the reply's resultBodyObject
 * into an UploadAvatarS3Token with fastjson. The request is a TokenRequestBody whose only added
 * parameter is uploadType.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.UploadAvatarS3Token;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class UploadAvatarS3TokenLoader extends JsonResponseListener<UploadAvatarS3Token> {
    private static final String TAG = "t";

    public UploadAvatarS3TokenLoader(Context context, ResultCallback<UploadAvatarS3Token> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public UploadAvatarS3Token parseResponse(JSONObject content) {
        return JSON.parseObject(content.optString("resultBodyObject"), UploadAvatarS3Token.class);
    }

    /**
     * uploadType is sent as given; no range is checked on this side.
     */
    public void requestUploadPresignedUrl(int uploadType) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        body.addParam("uploadType", uploadType);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V3/s3GetUploadPresignedUrl", body.toString(), this);
    }
}
