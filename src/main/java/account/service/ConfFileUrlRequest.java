/*
 * Asks the account service for the configuration file URL and hands back the raw
 * "resultBodyObject" string. The body depends on login state: with a user token it is a token body
 * with the channel set, otherwise a plain JSON object holding only the channel.
 */
package account.service;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfFileUrlRequest extends JsonResponseListener<String> {

    public ConfFileUrlRequest(Context context, ResultCallback<String> notify) {
        super(context, notify);
    }

    @Override
    public String parseResponse(JSONObject response) {
        // Empty string when the field is missing from the reply.
        return response.optString("resultBodyObject");
    }

    public void getConfFileUrl() {
        String body;
        // The login manager's token decides between the token body and the channel-only body.
        if (LoginManager2.getInstance().getUserToken() != null) {
            TokenRequestBody tokenBody = new TokenRequestBody(context);
            tokenBody.setChannel(MiDrive.getFromContext(context).getChannelCode());
            body = tokenBody.toString();
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("channel", MiDrive.getFromContext(context).getChannelCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If putting the channel failed, the object is still serialized and posted without it.
            body = json.toString();
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getConfFileUrl", body, this);
    }

}
