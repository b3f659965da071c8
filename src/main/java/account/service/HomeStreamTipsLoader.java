/*
 * Requests one page of home-page stream tips and returns them as a list. The request carries the
 * app's channel category and subcode as type and module, a lastTipId cursor and the fixed
 * PAGE_SIZE as count. The reply's resultBodyObject array is bound to tip objects with fastjson.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeStreamTipsLoader extends JsonResponseListener<List<DBAccountHomeStreamTip>> {
    /**
     * Number of tips asked for in each request, sent as count.
     */
    public static final int PAGE_SIZE = 10;

    public HomeStreamTipsLoader(Context context, ResultCallback<List<DBAccountHomeStreamTip>> resultCallback) {
        super(context, resultCallback);
    }

    public void requestHomeStreams(long lastTipId) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        body.addParam("type", MiDrive.getFromContext(this.context).getChannelCategory());
        body.addParam("module", MiDrive.getFromContext(this.context).getChannelSubcode());
        body.addParam("lastTipId", lastTipId);
        body.addParam("count", PAGE_SIZE);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/homepageApi/loadHomepageStreams", body.toString(), this);
    }

    @Override
    public List<DBAccountHomeStreamTip> parseResponse(JSONObject content) {
        List<DBAccountHomeStreamTip> list = JSON.parseArray(content.optString("resultBodyObject"), DBAccountHomeStreamTip.class);
        // When parseArray gives null, as it does for the blank text optString returns for a
        // missing field, an empty list is used instead, so the callback never gets null; otherwise
        // the result is copied into a new ArrayList.
        return list == null ? new ArrayList<DBAccountHomeStreamTip>() : new ArrayList<>(list);
    }
}
