/*
 * Loads every vehicle brand. getAllVehicleBrands posts a bare token body to getAllVehicleBrand.
 * parseResponse parses the resultBodyObject array into VehicleBrand objects, keeps those with a
 * brand and returns them to the callback.
 */
package app.service.car;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VehicleBrandService extends JsonResponseListener<List<VehicleBrand>> {

    /**
     * Every parse fills and returns a new list, so a list handed out earlier does not change
     * when the next response arrives.
     */
    private List<VehicleBrand> brands = new ArrayList<>();

    public VehicleBrandService(Context context, ResultCallback<List<VehicleBrand>> listener) {
        super(context, listener);
    }

    @Override
    public List<VehicleBrand> parseResponse(JSONObject json) {
        if (brands != null) {
            brands = new ArrayList<>();
        }
        List<VehicleBrand> list = JSON.parseArray(json.optString("resultBodyObject"), VehicleBrand.class);
        // Skips null entries and entries whose getBrand() is null, so the list can be shorter than
        // the server array: three items with one missing brand give two.
        for (VehicleBrand item : list) {
            if (item != null && item.getBrand() != null) {
                brands.add(item);
            }
        }
        return brands;
    }

    public void getAllVehicleBrands() {
        // The body carries only what TokenRequestBody adds itself; no filter parameter is sent.
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/carserviceApi/getAllVehicleBrand", new TokenRequestBody(context).toString(), this);
    }
}
