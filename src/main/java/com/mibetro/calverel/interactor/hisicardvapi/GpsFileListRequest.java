/*
 * Fetches the device's GPS file list and wraps the fastjson-parsed array in a HisiGpsFileNodeList.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiGpsFileNode;
import com.mibetro.calverel.model.hisi.HisiGpsFileNodeList;

import java.util.List;

/**
 * 获取文件列表
 */
public class GpsFileListRequest extends HisiCardvRequest<HisiGpsFileNodeList> {

    public GpsFileListRequest(Context context, ResultCallback<HisiGpsFileNodeList> listener) {
        super(context, listener);
    }

    @Override
    public HisiGpsFileNodeList parseResult(String result) {
        // Null or empty text gives null, which differs from the wrapper returned when parsing
        // yields nothing.
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        List<HisiGpsFileNode> nodes = JSON.parseArray(result, HisiGpsFileNode.class);
        HisiGpsFileNodeList gpsFileNodeList = new HisiGpsFileNodeList();
        // If parseArray returns null, the wrapper comes back with its list never set. It then
        // holds whatever HisiGpsFileNodeList starts with.
        if (nodes != null) {
            gpsFileNodeList.setList(nodes);
        }
        return gpsFileNodeList;
    }

    public void request() {
        execute(HisiCommands.gpsFileListCommand(context));
    }

}
