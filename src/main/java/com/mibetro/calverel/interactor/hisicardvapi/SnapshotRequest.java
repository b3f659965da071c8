/*
 * Triggers a snapshot and wraps the outcome in a SnapshotResult holding a success flag and an
 * optional path.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.mstar.SnapshotResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotRequest extends HisiRequestBase<SnapshotResult> {

    /**
     * Used both as a substring test on the raw text and as the JSON key to read.
     */
    public static final String PATH_KEY = "path";

    public SnapshotRequest(Context context, ResultCallback<SnapshotResult> callback) {
        super(context, callback);
    }

    @Override
    public SnapshotResult parseResult(String result) {
        boolean success = true;
        String path = null;
        if (result != null) {
            // Substring test: a Result without "path", such as {"ok":1}, keeps success true with a
            // null path.
            if (result.contains(PATH_KEY)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    path = jsonObject.optString(PATH_KEY);
                    success = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only malformed text that still contains "path" fails here; {"path":"a"}
                    // instead gives success true and path "a".
                    success = false;
                }
            }
        } else {
            // An absent Result is the only other failure case.
            success = false;
        }
        return new SnapshotResult(success, null, path);
    }

    public void send() {
        execute(HisiCommands.takeSnapshot(context));
    }
}
