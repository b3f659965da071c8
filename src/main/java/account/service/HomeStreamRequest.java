/*
 * Loads the home page card stream in pages of PAGE_SIZE tips, either from the start or after a
 * given tip id, and parses the reply with fastjson into DBAccountHomeStreamTip objects. The two
 * load methods differ only in the "lastTipId" parameter.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeStreamRequest extends JsonResponseListener<List<DBAccountHomeStreamTip>> {

    public  static final int PAGE_SIZE = 20;

    public HomeStreamRequest(Context context, ResultCallback<List<DBAccountHomeStreamTip>> notify) {
        super(context, notify);
    }

    @Override
    public List<DBAccountHomeStreamTip> parseResponse(JSONObject response) {
        List<DBAccountHomeStreamTip> tips = JSON.parseArray(response.optString("resultBodyObject"), DBAccountHomeStreamTip.class);
        // A null parse result becomes an empty list and any other is copied into a new ArrayList,
        // so callers always get a non-null list they can modify.
        return tips == null ? new ArrayList<DBAccountHomeStreamTip>() : new ArrayList<>(tips);
    }

    /**
     * 卡片流
     */
    public void loadHomeStream() {
        TokenRequestBody tokenBody = new TokenRequestBody(context);
        // Count and tip id go out as strings here, e.g. "20", unlike the numeric parameters used
        // by the other requests.
        tokenBody.addParam("count", String.valueOf(PAGE_SIZE));
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/homepageApi/generateHomepageStream", tokenBody.toString(), this);
    }

    /**
     * 卡片流
     */
    public void loadHomeStreamAfter(long tipId) {
        TokenRequestBody tokenBody = new TokenRequestBody(context);
        // The id of the last tip already loaded selects where the next page begins.
        tokenBody.addParam("lastTipId", String.valueOf(tipId));
        tokenBody.addParam("count", String.valueOf(PAGE_SIZE));
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/homepageApi/generateHomepageStream", tokenBody.toString(), this);
    }


}
