/*
 * Requests a weather forecast for a coordinate pair. requestWeatherForecast builds a JSON body
 * with the channel, the coordinates, a locale tag, a shifted timestamp, the value returned by
 * MibetroKeyUtils.b and the device uuid. It sends that body through request, and parseResult maps
 * resultBodyObject onto a Weather object.
 */
package app.service.general;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.Weather;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;

import app.constants.AppConfig;

import callback.ResultCallback;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherService extends JsonResponseListener<Weather> {

    private static final String TAG = "b";

    public WeatherService(Context context, ResultCallback<Weather> resultCallback) {
        super(context, resultCallback);
    }

    public void requestWeatherForecast(String longitude, String latitude) {
        final String url = AppConfigManager.getInstance().getHost() + "/baseServiceApi/V2/getWeatherForecastInt";
        // Current time minus AppConfig.timeOffset; this one value is both passed to b and sent as
        // ts, so the two always match.
        long timestamp = System.currentTimeMillis() - AppConfig.timeOffset;
        // Channel code, longitude and latitude joined with no separator, e.g. channel C with 116.4
        // and 39.9 gives C116.439.9.
        String string = MiDrive.getFromContext(context).getChannelCode() + longitude + latitude;
        String sign = new MibetroKeyUtils().b(MiDrive.getFromContext(context).getChannelCode(), timestamp, string);
        StringBuilder builder = new StringBuilder();
        // Builds language[_script][_country]: a zh-Hans-CN locale gives zh_Hans_CN, en-US gives
        // en_US, and a bare fr gives fr.
        Locale locale = context.getResources().getConfiguration().locale;
        builder.append(locale.getLanguage());
        if (!TextUtils.isEmpty(locale.getScript())) {
            builder.append("_");
            builder.append(locale.getScript());
        }
        if (!TextUtils.isEmpty(locale.getCountry())) {
            builder.append("_");
            builder.append(locale.getCountry());
        }

        // A JSONException from put is logged, and the request still goes out with whichever keys
        // were added before it.
        JSONObject data = new JSONObject();
        try {
            data.put("channel", MiDrive.getFromContext(context).getChannelCode());
            data.put("lng", longitude);
            data.put("lat", latitude);
            data.put("lang", builder.toString());
            data.put("ts", String.valueOf(timestamp));
            data.put("sig", sign);
            data.put("uuid", DataCleaner.getInstance(context).getUuid());
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        getHttpService().request(url, data.toString(), this);
    }

    @Override
    public Weather parseResult(JSONObject json) {
        return com.alibaba.fastjson.JSON.parseObject(json.optString("resultBodyObject"), Weather.class);
    }

}
