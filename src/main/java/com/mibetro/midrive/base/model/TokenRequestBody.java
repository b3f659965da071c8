package com.mibetro.midrive.base.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.DataCleaner;

import app.constants.AppConfig;

/**
 * JSON body of a signed cloud request sent through the Volley HttpService. Callers add their own
 * parameters; toString adds the common fields (uuid, channel, ts, token when logged in, sig) and
 * returns the JSON text. The signature covers token + uuid + channel, as in MiDriveApi's signed
 * bodies.
 */
public class TokenRequestBody {

    private final Context context;
    private final JSONObject params = new JSONObject();
    private Long channel;

    public TokenRequestBody(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Adds one parameter. A null value is left out of the JSON.
     */
    public TokenRequestBody addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * Adds every entry of a JSON object.
     */
    public TokenRequestBody addParams(JSONObject json) {
        if (json != null) {
            params.putAll(json);
        }
        return this;
    }

    /**
     * Adds every entry of a JSON object given as text. Empty text adds nothing.
     */
    public TokenRequestBody addParams(String json) {
        if (!TextUtils.isEmpty(json)) {
            addParams(JSON.parseObject(json));
        }
        return this;
    }

    /**
     * Signs with this channel instead of the app's own channel code.
     */
    public TokenRequestBody setChannel(Long channel) {
        this.channel = channel;
        return this;
    }

    private long resolveChannel() {
        if (channel != null) {
            return channel;
        }
        return BaseApplication.fromContext(context).getChannelCode();
    }

    /**
     * Builds the signed JSON. Each call takes a fresh timestamp, so call it once per request.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.putAll(params);

        long ts = System.currentTimeMillis() - AppConfig.timeOffset;
        long channelCode = resolveChannel();
        String uuid = DataCleaner.getInstance(context).getAppUuid();
        UserToken userToken = BaseApplication.fromContext(context).getUserToken();
        String token = userToken != null ? userToken.token : null;

        String src = (token == null ? "" : token) + uuid + channelCode;
        json.put("uuid", uuid);
        json.put("channel", channelCode);
        json.put("ts", ts);
        if (token != null) {
            json.put("token", token);
        }
        json.put("sig", new MibetroKeyUtils().sign(channelCode, ts, src));
        return json.toJSONString();
    }
}
