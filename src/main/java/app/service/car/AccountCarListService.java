/*
 * Fetches one page of the account's cars. getAccountCarList posts a token request body to the V2
 * list endpoint with this object as the listener. parseResponse then turns the resultBodyObject
 * JSON array into the list handed back through the ResultCallback.
 */
package app.service.car;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountCarListService extends JsonResponseListener<List<DBCarserviceAccountcar>> {
    /**
     * Sent as count, the number of cars asked for in one request.
     */
    public static final int PAGE_SIZE = 30;

    public AccountCarListService(Context context, ResultCallback<List<DBCarserviceAccountcar>> listener) {
        super(context, listener);
    }

    @Override
    public List<DBCarserviceAccountcar> parseResponse(JSONObject json) {
        List<DBCarserviceAccountcar> cars = JSON.parseArray(json.optString("resultBodyObject"), DBCarserviceAccountcar.class);
        // A null parse result becomes an empty list, so this method returns a list instead of
        // null.
        return cars == null ? new ArrayList<DBCarserviceAccountcar>() : new ArrayList<>(cars);
    }

    public void getAccountCarList(Long lastId) {
        TokenRequestBody putJsonObject = new TokenRequestBody(context);
        // With a null lastId the body carries only count.
        if (lastId != null) {
            putJsonObject.addParam("lastId", lastId);
        }
        putJsonObject.addParam("count", PAGE_SIZE);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getAccountCarListV2", putJsonObject.toString(), this);
    }
}
