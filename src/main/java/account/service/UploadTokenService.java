/*
 * Requests a presigned upload URL for the given upload type. getUploadUrl posts uploadType in a
 * TokenRequestBody to the V3 fdsGetUploadPresignedUrl path, and parseResponse maps the reply's
 * resultBodyObject onto UploadAvatarS3Token with fastjson.
 */
package account.service;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.UploadAvatarS3Token;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class UploadTokenService extends JsonResponseListener<UploadAvatarS3Token> {

    public UploadTokenService(Context context, ResultCallback<UploadAvatarS3Token> callback) {
        super(context, callback);
    }

    public void getUploadUrl(int uploadType) {
        TokenRequestBody body = new TokenRequestBody(context);
        // uploadType is sent as an int, the same form ObjectUploadedService.notifyUploaded uses
        // when it reports a finished upload.
        body.addParam("uploadType", uploadType);
        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/V3/fdsGetUploadPresignedUrl", body.toString(), this);
    }

    @Override
    public UploadAvatarS3Token parseResponse(JSONObject json) {
        String dataStr = json.optString("resultBodyObject");
        return JSON.parseObject(dataStr, UploadAvatarS3Token.class);
    }

    private static final String TAG = "d";
}
