/*
 * Loads the account notification stream with a token-only body, parses "resultBodyObject" with
 * fastjson into NotifyMsg objects and passes each through NotifyPluginManager's convertMessage
 * before returning them.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.app.service.NotifyPluginManager;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.List;

import org.json.JSONObject;

public class NotifyStreamRequest extends JsonResponseListener<List<NotifyMsg>> {

    public NotifyStreamRequest(Context context, ResultCallback<List<NotifyMsg>> notify) {
        super(context, notify);
    }

    @Override
    public List<NotifyMsg> parseResponse(JSONObject response) {
        // When parseArray yields null the method returns null; otherwise every message is
        // converted first.
        List<NotifyMsg> msgs = JSON.parseArray(response.optString("resultBodyObject"), NotifyMsg.class);
        if (msgs != null) {
            for (NotifyMsg msg : msgs) {
                NotifyPluginManager.getInstance(context).convertMessage(msg);
            }
            return msgs;
        }
        return null;
    }


    /**
     * 卡片流
     */
    public void loadNotifyStream() {
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAccountNotifyStream", new TokenRequestBody(context).toString(), this);
    }

}
