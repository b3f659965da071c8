/*
 * Registers a new car for the account. addAccountCar posts a token body to the V3 addAccountCar
 * endpoint. parseResponse returns resultBodyObject as a Long id: null when the key is missing, -1
 * when it is present but cannot be read as a number.
 */
package app.service.car;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class AddAccountCarService extends JsonResponseListener<Long> {

    public AddAccountCarService(Context context, ResultCallback<Long> listener) {
        super(context, listener);
    }

    @Override
    public Long parseResponse(JSONObject json) {
        Long id = null;
        if (json.has("resultBodyObject")) {
            id = json.optLong("resultBodyObject", -1);
        }
        return id;
    }

    /**
     * Body keys do not follow the parameter names: brandId goes as carModel, vehicleId as
     * carBrand, seriesId as layer, carName as carId, typeId as carName, typeName as carType,
     * imgUrl as logoUrl, drc as capacity, drcId as year and cph as carLicenseCode, so keep call
     * sites' argument order in step with this mapping.
     */
    public void addAccountCar(String brandId, String vehicleId,
                              int seriesId, String carName,
                              String typeId, String typeName,
                              String imgUrl, String drc,
                              String drcId, String cph,
                              long mileage, Long shoppingTime) {
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        putJsonObject.addParam("carModel", brandId);
        putJsonObject.addParam("carBrand", vehicleId);
        putJsonObject.addParam("layer", seriesId);
        putJsonObject.addParam("carId", carName);
        putJsonObject.addParam("carName", typeId);
        putJsonObject.addParam("carType", typeName);
        putJsonObject.addParam("logoUrl", imgUrl);
        // Empty or null strings are left out of the body rather than sent blank.
        if (!TextUtils.isEmpty(drc)) {
            putJsonObject.addParam("capacity", drc);
        }
        if (!TextUtils.isEmpty(drcId)) {
            putJsonObject.addParam("year", drcId);
        }
        if (!TextUtils.isEmpty(cph)) {
            putJsonObject.addParam("carLicenseCode", cph);
        }
        // A negative mileage such as -1 omits mile, while 0 is still sent.
        if (mileage >= 0) {
            putJsonObject.addParam("mile", mileage);
        }
        // A null shoppingTime omits the key.
        if (shoppingTime != null) {
            putJsonObject.addParam("shoppingTime", shoppingTime);
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/carserviceApi/V3/addAccountCar", putJsonObject.toString(), this);
    }
}
