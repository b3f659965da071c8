/*
 * Looks up VehicleDisplacement data for a vehicle id. getVehicleDisplacement builds the body in
 * one of two formats, depending on the app's UUID-token scheme, and posts it to
 * getVehiclePailiangByVehicleId. parseResponse maps resultBodyObject onto a single
 * VehicleDisplacement.
 */
package app.service.car;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleDisplacement;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.Map;

import org.json.JSONObject;

public class VehicleDisplacementService extends JsonResponseListener<VehicleDisplacement> {

    public VehicleDisplacementService(Context context, ResultCallback<VehicleDisplacement> listener) {
        super(context, listener);
    }

    @Override
    public VehicleDisplacement parseResponse(JSONObject json) {
        return JSON.parseObject(json.optString("resultBodyObject"), VehicleDisplacement.class);
    }

    public void getVehicleDisplacement(String id) {
        String data;
        // When the UUID-token scheme is allowed, the id goes in a TokenRequestBody; otherwise it
        // is merged into the map from getHeaders and serialised as a plain JSONObject.
        if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")) {
            TokenRequestBody putJsonObject = new TokenRequestBody(context);
            // String concatenation turns a null id into the text null rather than dropping the
            // key.
            putJsonObject.addParam("id", "" + id);
            data = putJsonObject.toString();
        } else {
            Map<String, String> params = getHeaders();
            params.put("id", "" + id);
            data = new JSONObject(params).toString();
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/carserviceApi/getVehiclePailiangByVehicleId", data, this);
    }
}
