/*
 * Asks the device for the back-camera state with a single no-argument string command and reports
 * it as a DvrState in which only the back-camera value is set. The reply is mapped to one of two
 * string constants. Success and error both end in the caller's callback, with true or false as its
 * first argument.
 */
package com.mibetro.calverel.present.impl;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.cardvapi.NoArgStringCommand;
import com.mibetro.calverel.model.DvrState;

import callback.ResultCallback;

import com.mibetro.calverel.present.DvrStatePresenter;

import java.lang.ref.WeakReference;

public class BackcamStatePresenter implements DvrStatePresenter {

    /**
     * Held weakly so this presenter does not keep the Context alive; the reference may be cleared
     * before loadDvrState runs.
     */
    private WeakReference<Context> contextRef;

    public BackcamStatePresenter(Context context){
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void loadDvrState(final functions.ResultCallback<Boolean, DvrState> callback) {
        Context context = contextRef.get();
        final DvrState dvrState = new DvrState();
        // If the Context has been reclaimed, no command is sent and the callback is never called.
        if (context != null){
            NoArgStringCommand command = new NoArgStringCommand(context, new ResultCallback<String>() {
                @Override
                public void onResponse(String res) {
                    // A null or empty reply returns without calling the callback, so the caller
                    // gets no result at all for it.
                    if (!TextUtils.isEmpty(res)) {
                        String status = CalveRelConstants.STATE_ON.equals(res) ? CalveRelConstants.STRING_ONE : CalveRelConstants.STRING_ZERO;
                        dvrState.setBackcam(status);
                        try {
                            callback.onResult(true, dvrState);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    dvrState.setBackcam(CalveRelConstants.STRING_ZERO);
                    try {
                        callback.onResult(false, dvrState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            command.send();
        }
    }
}
