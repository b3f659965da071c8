/*
 * Tells the server that an object has been uploaded, sending its key, the presigned URL used, its
 * MD5 and the upload type in a TokenRequestBody. The reply's resultBodyObject is passed on as a
 * string, empty when absent.
 */
package account.service;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class S3ObjectUploadedReporter extends JsonResponseListener<String> {
    private static final String TAG = "u";

    public S3ObjectUploadedReporter(Context context, ResultCallback<String> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public String parseResponse(JSONObject content) {
        return content.optString("resultBodyObject");
    }

    /**
     * The four arguments are added as given, with no checks here; uploadType is sent as a number.
     */
    public void reportObjectUploaded(String objectKey, String presignedUrl, String md5, int uploadType) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        body.addParam("objectKey", objectKey);
        body.addParam("presignedUrl", presignedUrl);
        body.addParam("md5", md5);
        body.addParam("uploadType", uploadType);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V3/s3ObjectUploaded", body.toString(), this);
    }
}
