/*
 * Fetches the camera's per-folder file counts through the older CGI command and builds a
 * FileNumModel from the key=value lines of an OK reply.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.model.FileNumModel;

import java.net.URL;
import java.util.Map;

import callback.ResultCallback;

/**
 * File counts per folder, front and rear camera, one key=value line each.
 */
public class FileNumInteractor extends ApiRequest<FileNumModel> {

    public FileNumInteractor(Context context, ResultCallback<FileNumModel> listener) {
        super(context, listener);
    }

    @Override
    public FileNumModel parseResponse(String response) {
        // A reply without the OK status gives null, so the callback must tolerate a missing model.
        if (!CardReplies.isOk(response)) {
            return null;
        }
        Map<String, String> values = CardReplies.values(response);
        return FileNumModel.fromValues(values);
    }

    public void send() {
        URL url = ApiUrls.getFileNumUrl(context);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
