/*
 * Sends a piece of text to the checkFeedText endpoint, passing this object as the listener for the
 * reply.
 */
package feed;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class FeedTextCheck extends JsonResponseListener<Boolean> {

    public void checkText(String text) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("text", text);
        getHttpService().post(AppConfigManager.getInstance().getHost() + "/communityApi/checkFeedText", tokenRequestBody.toString(), this);
    }

    public FeedTextCheck(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject obj) {
        // Ignores the reply body and returns true for every object, null included, so the result
        // carries nothing from the server's JSON.
        return true;
    }
}
