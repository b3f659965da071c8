/*
 * Requests file counts from the device, either overall or for one filter type. Both request
 * methods share parseResult, which reads the reply as a fastjson array of HisiFileCount.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiFileCount;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取文件数量
 */
public class HisiFileCountTask extends HisiCardvRequest<List<HisiFileCount>> {

    @Override
    public List<HisiFileCount> parseResult(String result) {
        // Empty or null text returns null rather than an empty list, so callers must handle null
        // separately.
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        // The parsed entries are copied into a new ArrayList, so the caller gets a list it can
        // modify.
        List<HisiFileCount> listResult = new ArrayList<>(JSON.parseArray(result, HisiFileCount.class));

        return listResult;
    }
    public HisiFileCountTask(Context context, ResultCallback<List<HisiFileCount>> listener) {
        super(context, listener);
    }



    public void requestWithFilter(String filterType) {
        execute(HisiCommands.fileCountByTypeCommand(context, filterType));
    }

    public void request() {
        execute(HisiCommands.fileCountCommand(context));
    }
}
