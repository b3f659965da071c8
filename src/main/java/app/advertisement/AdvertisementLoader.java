/*
 * Requests a single advertisement by id and turns the JSON reply into an Advertisement model.
 * requestAdvertisement posts a token-bearing body to the configured host and passes this object as
 * the response listener. The parseResponse override then reads the reply body, and the result goes
 * to the ResultCallback given at construction.
 */
package app.advertisement;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.Advertisement;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class AdvertisementLoader extends JsonResponseListener<Advertisement> {


    public AdvertisementLoader(Context context, ResultCallback<Advertisement> callback) {
        super(context, callback);
    }

    @Override
    public Advertisement parseResponse(JSONObject body) {
        // The model sits under resultBodyObject, whether it is sent as a string or an object, and
        // fastjson rebinds it to Advertisement.
        return JSON.parseObject(body.optString("resultBodyObject"), Advertisement.class);
    }

    public void requestAdvertisement(String id){
        TokenRequestBody body = new TokenRequestBody(context);
        // The id is sent as advertisementId, next to whatever TokenRequestBody adds from the
        // context.
        body.addParam("advertisementId", id);
        getHttpService().post(AppConfigManager.getInstance().getHost()
                + "/advertisementApi/loadAdvertisement", body.toString(), this);
    }

}
