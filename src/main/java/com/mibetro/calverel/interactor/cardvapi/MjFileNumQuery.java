/*
 * Reads file counts from cameras that answer with a single value line instead of one line per
 * folder; the raw text is stored unparsed for the caller to split.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.model.FileNumModel;

import java.net.URL;
import java.util.Map;

import callback.ResultCallback;

/**
 * File counts of the MJ and first-generation cameras: one "+"-joined line (e.g. "4+1+6" for normal, event and picture), kept in numCount2.
 */
public class MjFileNumQuery extends ApiRequest<FileNumModel> {

    public MjFileNumQuery(Context context, ResultCallback<FileNumModel> listener) {
        super(context, listener);
    }

    @Override
    public FileNumModel parseResponse(String response) {
        if (!CardReplies.isOk(response)) {
            return null;
        }
        Map<String, String> values = CardReplies.values(response);
        FileNumModel model = new FileNumModel();
        // Only the line under ApiUrls.VALUE_KEY is read, so numCount2 is null when the OK reply
        // lacks that line, and no other field of the model is set here.
        model.numCount2 = values.get(ApiUrls.VALUE_KEY);
        return model;
    }

    public void send() {
        URL url = ApiUrls.getFileNumUrl(context);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
