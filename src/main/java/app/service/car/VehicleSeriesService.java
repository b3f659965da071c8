/*
 * Lists VehicleSeries entries for an id sent to getVehicleByBrandId. getVehicleSeries chooses the
 * body format from the UUID-token scheme and posts it. parseResponse turns the resultBodyObject
 * array into a list, empty instead of null when nothing parses.
 */
package app.service.car;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VehicleSeriesService extends JsonResponseListener<List<VehicleSeries>> {

    public VehicleSeriesService(Context context, ResultCallback<List<VehicleSeries>> listener) {
        super(context, listener);
    }

    @Override
    public List<VehicleSeries> parseResponse(JSONObject json) {
        List<VehicleSeries> seriesList = JSON.parseArray(json.optString("resultBodyObject"), VehicleSeries.class);
        // Copying into an ArrayList gives the callback its own list, and a null parse becomes an
        // empty one.
        return seriesList == null ? new ArrayList<VehicleSeries>() : new ArrayList<>(seriesList);
    }

    public void getVehicleSeries(String id) {
        String data;
        // Same branch as the other vehicle lookups: a token body when UUID-token is allowed,
        // otherwise the getHeaders map plus id written out as a JSONObject.
        if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")) {
            TokenRequestBody putJsonObject = new TokenRequestBody(context);
            // A null id is sent as the text null.
            putJsonObject.addParam("id", "" + id);
            data = putJsonObject.toString();
        } else {
            Map<String, String> params = getHeaders();
            params.put("id", "" + id);
            data = new JSONObject(params).toString();
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/carserviceApi/getVehicleByBrandId", data, this);
    }
}
