/*
 * Firebase implementation of the IPusher push interface, reached through a lazily created
 * singleton. Only getDeviceToken returns data: it reads the token held by
 * PushFirebaseApplicationAgent, which is filled by the agent's startup fetch or by
 * FirebaseMessageService.onNewToken. The tag, weighted tag, alias and enable/disable methods have
 * empty bodies, so callers receive no callback from them.
 */
package com.mibetro.push.firebase;

import android.content.Context;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPusher;

import java.util.Hashtable;
import java.util.List;

import functions.ResultCallback;
import functions.Consumer;
import functions.QuadCallback;

public class FirebasePusher extends IPusher {

    private Context mContext;

    private static FirebasePusher sInstance;

    /**
     * Synchronized so concurrent first calls create one instance; the context of the first call is
     * kept and later contexts are ignored.
     */
    public static synchronized FirebasePusher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebasePusher(context);

        }
        return sInstance;
    }

    /**
     * Public, so code calling it directly gets a separate instance from getInstance's.
     */
    public FirebasePusher(Context context) {
        mContext = context;
    }

    @Override
    public void getTags(ResultCallback<Boolean, List<String>> callback) {

    }

    @Override
    public void addTags(Consumer<Boolean> delayFinishCallback, String... tags) {

    }

    @Override
    public void deleteTags(Consumer<Boolean> delayFinishCallback, String... tags) {

    }

    @Override
    public void getWeightedTags(ResultCallback<Boolean, Hashtable<String, Integer>> callback) {

    }

    @Override
    public void addWeightedTags(Consumer<Boolean> delayFinishCallback, Hashtable<String, Integer> weightedTags) {

    }

    @Override
    public void deleteWeightedTags(Consumer<Boolean> delayFinishCallback, String... tags) {

    }

    @Override
    public void deleteAlias(String alias, String scope, ResultCallback<Boolean, String> callback) {

    }

    @Override
    public void disable(QuadCallback<Boolean, String, String, Boolean> callback) {

    }

    @Override
    public void enable(QuadCallback<Boolean, String, String, Boolean> callback) {

    }

    @Override
    public void setAlias(String alias, String scope, ResultCallback<Boolean, String> callback) {

    }

    @Override
    public void addAlias(String alias, String scope, ResultCallback<Boolean, String> callback) {

    }

    @Override
    public String getDeviceToken() {
        // Null until a token has been fetched or refreshed.
        return PushFirebaseApplicationAgent.getInstance(BaseApplication.getAppContext()).getToken();
    }
}
