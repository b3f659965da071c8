/*
 * Posts an advert id to the host's advertisement-page endpoint and hands the reply back to this
 * listener, whose parseResponse yields the reply's resultBodyObject as a string.
 */
package account.service;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class AdvertisementPageLoader extends JsonResponseListener<String> {
    public AdvertisementPageLoader(Context context, ResultCallback<String> resultCallback) {
        super(context, resultCallback);
    }

    public void requestAdvertisementPage(String advertId) {
        // Only the text after the last slash is sent, so "ads/a/42" becomes "42"; an id with no
        // slash is sent whole because lastIndexOf gives -1.
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/advertisementApi/goAdvertisementPageByclient", advertId.substring(advertId.lastIndexOf("/")+1), this);
    }

    @Override
    public String parseResponse(JSONObject content) {
        return content.optString("resultBodyObject");

    }
}
