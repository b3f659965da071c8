/*
 * Tells the server that an object has been uploaded. notifyUploaded sends the object key, the
 * presigned URL used, the file's md5 and the upload type in a TokenRequestBody to the V3
 * fdsObjectUploaded path, and the reply's resultBodyObject comes back as a String.
 */
package account.service;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class ObjectUploadedService extends JsonResponseListener<String> {

    public ObjectUploadedService(Context context, ResultCallback<String> callback) {
        super(context, callback);
    }

    public void notifyUploaded(String objectKey, String presignedUrl, String md5, int uploadType) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("objectKey", objectKey);
        body.addParam("presignedUrl", presignedUrl);
        body.addParam("md5", md5);
        body.addParam("uploadType", uploadType);
        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/V3/fdsObjectUploaded", body.toString(), this);
    }

    @Override
    public String parseResponse(JSONObject json) {
        // Empty string when the field is missing.
        return json.optString("resultBodyObject");
    }

    private static final String TAG = "e";
}
