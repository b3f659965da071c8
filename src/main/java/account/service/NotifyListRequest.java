/*
 * Loads account notifications in pages of PAGE_SIZE, optionally filtered by time, status and
 * device, and passes each message through NotifyPluginManager's convertMessage before returning
 * the list. getNotifyByStatus is getNotifyPage with no lastTime.
 */
package account.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.NotifyPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.NotifyPluginManager;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.List;

import org.json.JSONObject;

public class NotifyListRequest extends JsonResponseListener<List<NotifyMsg>> {

    public  static final int PAGE_SIZE = 10;

    public NotifyListRequest(Context context, ResultCallback<List<NotifyMsg>> notify) {
        super(context, notify);
    }

    @Override
    public List<NotifyMsg> parseResponse(JSONObject response) {
        // The reply is a page object; only its message list is returned.
        NotifyPage notifies = JSON.parseObject(response.optString("resultBodyObject"), NotifyPage.class);
        if (notifies != null) {
            List<NotifyMsg> msgs = notifies.getNotifyMsgList();
            if (msgs != null) {
                // Each message is handed to convertMessage before the list is returned.
                for (NotifyMsg msg : msgs) {
                    NotifyPluginManager.getInstance(context).convertMessage(msg);
                }
            }
            return msgs;
        }
        // A null page object gives a null result rather than an empty list.
        return null;
    }

    public void getNotifyPage(Long lastTime, Integer state, String deviceId) {
        TokenRequestBody tokenBody = new TokenRequestBody(context);
        if (lastTime != null) {
            tokenBody.addParam("lastTime", lastTime);
        }
        // A null or non-positive state means no status filter, e.g. 0 omits "status" while 2 sends
        // it.
        if (state != null && state > 0) {
            tokenBody.addParam("status", state);
        }
        tokenBody.addParam("count", PAGE_SIZE);
        // A null or empty device id is left out.
        if(!TextUtils.isEmpty(deviceId)) {
            tokenBody.addParam("deviceId", deviceId);
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/getAccountNotify", tokenBody.toString(), this);
    }

    public void getNotifyByStatus(Integer state, String deviceId) {
        // Passing null for lastTime leaves out "lastTime".
        getNotifyPage(null, state, deviceId);
    }


}
