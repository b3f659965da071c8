/*
 * Changes one field of an existing account car per call. Each update method builds a token body
 * holding accountCarId and a single field. It sends that body with request rather than postJson to
 * the same V2 updateAccountCar endpoint, so each call carries only the field it names.
 * parseResponse turns resultBodyObject into a Boolean for the callback.
 */
package app.service.car;

import android.content.Context;

import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class UpdateAccountCarService extends JsonResponseListener<Boolean> {

    public UpdateAccountCarService(Context context,
                                   ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // Gives false when resultBodyObject is missing or cannot be read as a boolean.
        return json.optBoolean("resultBodyObject");
    }

    /**
     * Sends carName alone; the other car fields are not in the body.
     */
    public void updateCarName(long accountCarId, String carName) {
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        putJsonObject.addParam("accountCarId", accountCarId);
        putJsonObject.addParam("carName", carName);
        getHttpService()
                .request(AppConfigManager.getInstance().getHost()
                        + "/carserviceApi/V2/updateAccountCar", putJsonObject.toString(), this);
    }

    /**
     * mile is sent as given, with no check here for negative values, unlike the mileage handling
     * in AddAccountCarService.
     */
    public void updateMileage(long accountCarId, long mile) {
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        putJsonObject.addParam("accountCarId", accountCarId);
        putJsonObject.addParam("mile", mile);
        getHttpService()
                .request(AppConfigManager.getInstance().getHost()
                        + "/carserviceApi/V2/updateAccountCar", putJsonObject.toString(), this);
    }

    /**
     * Uses carLicenseCode, the same key that AddAccountCarService fills from its cph argument.
     */
    public void updateLicenseCode(long accountCarId, String carLicenseCode) {
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        putJsonObject.addParam("accountCarId", accountCarId);
        putJsonObject.addParam("carLicenseCode", carLicenseCode);
        AppConfigs.Interfaces interfaces = AppConfigManager.getInstance().getAppConfigs().interfaces;
        getHttpService()
                .request(AppConfigManager.getInstance().getHost()
                        + "/carserviceApi/V2/updateAccountCar", putJsonObject.toString(), this);
    }

    /**
     * shoppingTime is a primitive long here, so it is always sent, whereas adding a car allows it
     * to be null.
     */
    public void updateShoppingTime(long accountCarId, long shoppingTime) {
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        putJsonObject.addParam("accountCarId", accountCarId);
        putJsonObject.addParam("shoppingTime", shoppingTime);
        getHttpService()
                .request(AppConfigManager.getInstance().getHost()
                        + "/carserviceApi/V2/updateAccountCar", putJsonObject.toString(), this);
    }
}
