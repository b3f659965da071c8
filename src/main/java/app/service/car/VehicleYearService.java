/*
 * Looks up VehicleYear data from a vehicle id and a displacement value. getVehicleYear builds the
 * body in the format the UUID-token scheme selects and posts it to getVehicleYearByPaiLiang.
 * parseResponse maps resultBodyObject onto one VehicleYear object.
 */
package app.service.car;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleYear;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.Map;

import org.json.JSONObject;

public class VehicleYearService extends JsonResponseListener<VehicleYear> {

    public VehicleYearService(Context context, ResultCallback<VehicleYear> listener) {
        super(context, listener);
    }

    @Override
    public VehicleYear parseResponse(JSONObject json) {
        // Reads resultBodyObject as text and lets fastjson bind it to VehicleYear fields.
        return JSON.parseObject(json.optString("resultBodyObject"), VehicleYear.class);
    }

    /**
     * vehicleId is sent as is, with null becoming "null". displacement is sent as paiLiang. The
     * UUID-token scheme picks the body format.
     */
    public void getVehicleYear(String vehicleId, String displacement) {
        String data;
        if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")) {
            TokenRequestBody putJsonObject = new TokenRequestBody(context);
            putJsonObject.addParam("vehicleId", "" + vehicleId);
            putJsonObject.addParam("paiLiang", displacement);
            data = putJsonObject.toString();
        } else {
            // Without the scheme, both values are added to the map returned by getHeaders, which
            // is then serialised as a JSONObject.
            Map<String, String> params = getHeaders();
            params.put("vehicleId", "" + vehicleId);
            params.put("paiLiang", displacement);
            data = new JSONObject(params).toString();
        }
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        putJsonObject.addParam("vehicleId", "" + vehicleId);
        putJsonObject.addParam("paiLiang", displacement);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/carserviceApi/getVehicleYearByPaiLiang", data, this);
    }
}
