package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.model.MenuSettings;

import java.net.URL;
import java.util.Map;

import callback.ResultCallback;

/**
 * Reads every menu value of the camera. Each key=value line of the reply fills the MenuSettings
 * field of that name; the two list fields come as comma-separated text. Null when the camera does
 * not answer OK.
 */
public class GetMenuSettingsInteractor extends ApiRequest<MenuSettings> {

    public GetMenuSettingsInteractor(Context context, ResultCallback<MenuSettings> listener) {
        super(context, listener);
    }

    @Override
    public MenuSettings parseResponse(String response) {
        if (!CardReplies.isOk(response)) {
            return null;
        }
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> entry : CardReplies.values(response).entrySet()) {
            String key = entry.getKey();
            if ("apkLanguageList".equals(key) || "parkingLimitHoursList".equals(key)) {
                object.put(key, entry.getValue().isEmpty() ? new String[0] : entry.getValue().split(","));
            } else {
                object.put(key, entry.getValue());
            }
        }
        return JSON.toJavaObject(object, MenuSettings.class);
    }

    public void request() {
        URL url = ApiUrls.getMenuSettingsUrl(context);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }

    public void execute() {
        request();
    }

    public void load() {
        request();
    }
}
