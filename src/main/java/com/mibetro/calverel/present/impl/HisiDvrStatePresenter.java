/*
 * Queries the DVR state through a DvrStateQuery and passes the parsed DvrState to the caller's
 * callback with true. On error it passes a newly built default DvrState with false. When the
 * weakly held Context has been reclaimed, no query is sent and the callback is never called.
 */
package com.mibetro.calverel.present.impl;

import android.content.Context;

import com.mibetro.calverel.interactor.hisicardvapi.DvrStateQuery;
import com.mibetro.calverel.model.DvrState;

import callback.ResultCallback;

import com.mibetro.calverel.present.DvrStatePresenter;

import java.lang.ref.WeakReference;

public class HisiDvrStatePresenter implements DvrStatePresenter {

    private WeakReference<Context> contextRef;

    public HisiDvrStatePresenter(Context context){
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void loadDvrState(final functions.ResultCallback<Boolean, DvrState> callback) {
        Context context = contextRef.get();
        if (context != null){
            DvrStateQuery dvrStateQuery = new DvrStateQuery(context, new ResultCallback<DvrState>() {
                @Override
                public void onError(int i, String error) {
                    try {
                        callback.onResult(false, new DvrState());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(DvrState dvrState) {
                    // Exceptions thrown by the caller's callback are caught and printed here, so
                    // they never reach the query that delivered the response.
                    try {
                        callback.onResult(true, dvrState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dvrStateQuery.send();
        }
    }
}
