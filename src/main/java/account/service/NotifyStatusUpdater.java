/*
 * Sets status "2" on a list of notification ids on the server and returns the reply's
 * resultBodyObject as a Boolean. The ids and status go on a NotifyUpdateStatusRequsetBody bean,
 * which fastjson turns into a JSONObject merged into a TokenRequestBody.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.model.NotifyUpdateStatusRequsetBody;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.List;

public class NotifyStatusUpdater extends JsonResponseListener<Boolean>{

    public NotifyStatusUpdater(Context context, ResultCallback<Boolean> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public Boolean parseResponse(org.json.JSONObject content) {

        // optBoolean gives false when resultBodyObject is absent or not readable as a boolean, so
        // false covers both a refusal and a malformed reply.
        return content.optBoolean("resultBodyObject");
    }

    public void updateNotifyStatus(List<Long> notifyIds) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        NotifyUpdateStatusRequsetBody param = new NotifyUpdateStatusRequsetBody();
        param.setStatus("2");
        param.setListId(notifyIds);
        body.addParams((JSONObject) JSON.toJSON(param));
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/updateNotifyStatus", body.toString(), this);
    }
}
