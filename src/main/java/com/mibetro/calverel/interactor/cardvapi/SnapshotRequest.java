package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;
import android.util.Pair;

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.model.mstar.SnapshotResult;

import java.net.URL;
import java.util.Map;

import callback.ResultCallback;

/**
 * Asks the camera to take a snapshot. first tells whether the camera accepted it; second holds the
 * picture paths the reply names (front= and back= lines), which may be null.
 */
public class SnapshotRequest extends ApiRequest<Pair<Boolean, SnapshotResult>> {

    public SnapshotRequest(Context context, ResultCallback<Pair<Boolean, SnapshotResult>> listener) {
        super(context, listener);
    }

    @Override
    public Pair<Boolean, SnapshotResult> parseResponse(String response) {
        boolean ok = CardReplies.isOk(response);
        Map<String, String> values = CardReplies.values(response);
        return new Pair<>(ok, new SnapshotResult(ok, values.get("front"), values.get("back")));
    }

    public void execute() {
        URL url = ApiUrls.snapshotUrl(context);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
