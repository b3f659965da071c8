/*
 * Submits user feedback to the V2 addAccountFeedBack path, either about the app or about a device.
 * Both submit methods fill a TokenRequestBody with appType 2, the app version, the contact, an
 * empty category and the content. The device variant also adds the device id, version and module
 * and decides where the device channel goes. parseResponse reads resultBodyObject as a Boolean.
 */
package account.service;

import android.content.Context;
import android.content.pm.PackageManager;

import callback.ResultCallback;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class FeedbackService extends JsonResponseListener<Boolean> {


    public FeedbackService(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    /**
     * Returns the versionName up to its first plus sign, e.g. "3.4.1+20" gives "3.4.1", and a name
     * with no plus comes back whole. An empty string is returned if the package lookup fails.
     */
    private String appVersion() {
        PackageManager packageManager = context.getPackageManager();
        String version = "";
        try {
            version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public void submitFeedback(String contact, String content) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.setChannel(MiDrive.getFromContext(context).getChannelCode());
        body.addParam("appType", 2);
        body.addParam("appVersion", appVersion());
        body.addParam("contact", contact);
        body.addParam("category", "");
        body.addParam("content", content);

        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/V2/addAccountFeedBack", body.toString(), this);
    }

    public void submitDeviceFeedback(String contact, String content, Long deviceChannel,String deviceId,String deviceVersion,Integer deviceModule) {
        TokenRequestBody body = new TokenRequestBody(context);
        // When AppUtils.isAfterVersion(deviceChannel) is false, the device channel replaces the
        // body's channel. When it is true, setChannel is not called and the value goes as a
        // separate deviceChannel param.
        if(!AppUtils.isAfterVersion(deviceChannel)){
            body.setChannel(deviceChannel);
        }else {
            body.addParam("deviceChannel",deviceChannel);
        }
        body.addParam("deviceId",deviceId);
        body.addParam("deviceVersion",deviceVersion);
        body.addParam("deviceModule",deviceModule);

        body.addParam("appType", 2);
        body.addParam("appVersion", appVersion());
        body.addParam("contact", contact);
        body.addParam("category", "");
        body.addParam("content", content);

        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/V2/addAccountFeedBack", body.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // False when the field is missing.
        return json.optBoolean("resultBodyObject", false);
    }

}
