/*
 * Posts a deleteFeed request for one feed id and turns the reply into a Boolean read from
 * resultBodyObject.
 */
package feed;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class FeedDelete extends JsonResponseListener<Boolean> {


    public FeedDelete(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }
    public void deleteFeed(String feedId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // Sends open as false, where the create requests send true.
        tokenRequestBody.addParam("open", false);
        tokenRequestBody.addParam("id", feedId);

        getHttpService().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/deleteFeed", tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject obj) {
        // A null reply object yields false, and optBoolean also yields false when the key is
        // missing or not a boolean.
        if (obj != null) {
            return obj.optBoolean("resultBodyObject");
        }
        return false;
    }
}
