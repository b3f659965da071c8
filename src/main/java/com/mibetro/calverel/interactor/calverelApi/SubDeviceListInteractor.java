/*
 * Fetches the sub-devices of an offline device and stores each one in the local DeviceDatabase.
 * Before saving, each parsed entry has its content list replaced by the one cached locally, when
 * such a record exists. The cache key is a hash of the offline device id plus the sub-device id.
 * An empty body returns null, and a body that parses to an empty list is returned as is with
 * nothing saved.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBSubDeviceInfo;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.GsonUtils;
import com.mibetro.midrive.base.utils.HashUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * 获取子设备列表
 */
public class SubDeviceListInteractor extends JsonResponseListener<List<SubDevice>> {


    public SubDeviceListInteractor(Context context, ResultCallback<List<SubDevice>> callback) {
        super(context, callback);
    }

    @Override
    public List<SubDevice> parseResult(JSONObject rawResult) {
        String resultBodyObject = rawResult.optString("resultBodyObject");
        if (!TextUtils.isEmpty(resultBodyObject)) {
            List<SubDevice> subDeviceList = JSON.parseArray(resultBodyObject, SubDevice.class);
            if (subDeviceList != null && !subDeviceList.isEmpty()) {
                //遍历字列表，读取详细信息
                for (SubDevice subDevice:
                        subDeviceList) {
                    long id = subDevice.getId();
                    String offlineDeviceId = subDevice.getOfflineDeviceId();
                    //读取本地保存的子设备信息
                    DBSubDeviceInfo info = DeviceDatabase.getInstance(context).getSubDeviceInfo(HashUtils.hash(offlineDeviceId+id));
                    if (info != null) {
                        String str = info.getContent();
                        if (str != null) {
                            // The stored content is JSON array text, decoded with Gson into
                            // ContentBean objects.
                            List<SubDevice.ContentBean> contentLisr = GsonUtils.fromJson(str, new TypeToken<List<SubDevice.ContentBean>>(){}.getType());
                            subDevice.setContent(contentLisr);
                        }
                    }
                    // Each entry is saved whether or not cached content was found.
                    DeviceDatabase.getInstance(context).saveSubDevice(subDevice);
                }
            }
            return subDeviceList;
        }
        return null;
    }

    public void requestSubdeviceList(String offlineDeviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("offlineDeviceId", offlineDeviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/getSubdeviceList", builder.toString(), this);
    }


}
