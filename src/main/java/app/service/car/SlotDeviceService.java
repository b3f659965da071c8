/*
 * Fetches a list of AccountCarAblity entries for an account car: getSlotDevices posts accountCarId
 * to the V2 getSlotDeviceByAccountCarId endpoint, and parseResponse maps the resultBodyObject
 * array to those objects.
 */
package app.service.car;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountCarAblity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SlotDeviceService extends JsonResponseListener<List<AccountCarAblity>> {

    public SlotDeviceService(Context context, ResultCallback<List<AccountCarAblity>> listener) {
        super(context, listener);
    }

    @Override
    public List<AccountCarAblity> parseResponse(JSONObject json) {
        List<AccountCarAblity> abilities = JSON.parseArray(json.optString("resultBodyObject"), AccountCarAblity.class);
        // Copies into an ArrayList, so the callback gets a list separate from the one fastjson
        // built.
        return new ArrayList<>(abilities);
    }

    public void getSlotDevices(long accountCarId) {
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        putJsonObject.addParam("accountCarId", accountCarId);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getSlotDeviceByAccountCarId", putJsonObject.toString(), this);
    }
}
