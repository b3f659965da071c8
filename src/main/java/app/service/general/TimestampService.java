/*
 * Asks the server for its timestamp: requestTimestamp sends an empty body through request to the
 * V2 getTs endpoint, and parseResult reads resultBodyObject as a long.
 */
package app.service.general;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class TimestampService extends JsonResponseListener<Long> {

    public TimestampService(Context context, ResultCallback<Long> resultCallback) {
        super(context, resultCallback);
    }

    public void requestTimestamp() {
        final String url = AppConfigManager.getInstance().getHost() + "/baseServiceApi/V2/getTs";
        getHttpService().request(url, "", this);
    }

    @Override
    public Long parseResult(JSONObject json) {
        // -1 marks a missing or non-numeric value, since optLong falls back to it and the catch
        // keeps it.
        long time = -1;
        try {
            time = json.optLong("resultBodyObject", -1);
        } catch (Exception e) {
        }
        return time;
    }
}
