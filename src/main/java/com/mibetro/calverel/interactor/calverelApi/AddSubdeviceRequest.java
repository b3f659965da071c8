/*
 * Registers a sub-device with the server and keeps a local copy. addSubdevice stores the content
 * list in a field before posting, so parseResult can attach that list to the sub-device parsed
 * from the reply. parseResult then saves the sub-device to DeviceDatabase and returns it to the
 * listener.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;
import callback.ResultCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddSubdeviceRequest extends JsonResponseListener<SubDevice> {

    /**
     * Holds the content sent by the most recent addSubdevice call. A second call on the same
     * instance overwrites it before the first reply is parsed, so each instance should serve one
     * request at a time.
     */
    private ArrayList<SubDevice.ContentBean> content;

    public AddSubdeviceRequest(Context context, ResultCallback<SubDevice> listener) {
        super(context, listener);
    }

    public void addSubdevice(Integer subdeviceType, String offlineSubdeviceId, ArrayList<SubDevice.ContentBean> content) {
        this.content = content;
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("subdeviceType", subdeviceType);
        // The offline sub-device id is sent under the key offlineDeviceId.
        tokenRequestBody.addParam("offlineDeviceId", offlineSubdeviceId);
        tokenRequestBody.addParam("content", content);
        // 请求接口
        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/addSubdevice", tokenRequestBody.toString(), this);
    }

    @Override
    public SubDevice parseResult(JSONObject rootObject) {
        String resultBodyObject = rootObject.optString("resultBodyObject");
        // An empty or missing body returns null, and nothing is written to the database.
        if (!TextUtils.isEmpty(resultBodyObject)) {
            SubDevice subdevice = JsonUtils.fromJson(resultBodyObject, SubDevice.class);
            subdevice.setContent(content);
            LogUtils.info("888","parseResult:绑定存入数据库 "+ JsonUtils.toJson(subdevice));
            // The record that is saved already carries the content that was reattached above.
            DeviceDatabase.getInstance(context).saveSubDevice(subdevice);
            return subdevice;
        }
        return null;
    }

}
