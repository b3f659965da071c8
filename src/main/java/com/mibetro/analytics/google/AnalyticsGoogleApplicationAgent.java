/*
 * Reports screen views to Firebase Analytics. Once onCreate has registered activity lifecycle
 * callbacks on the application, each resumed activity logs an Event_inpage event and each paused
 * one logs an Event_outpage event. Both events carry a page identifier under the bundle key "key".
 * A single instance is shared through getInstance, which keeps the application context, and the
 * remaining application hooks do nothing.
 */
package com.mibetro.analytics.google;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.mibetro.midrive.base.service.IApplicationAgent;
import com.mibetro.midrive.base.ui.CommonBaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsGoogleApplicationAgent extends IApplicationAgent {
    private static final String TAG = "AnalyticsGoogleApplicationAgent";
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created lazily by getInstance; the public constructor can still build further instances.
     */
    private static AnalyticsGoogleApplicationAgent sInstance;
    /**
     * Set by the first onCreate so that repeated calls do not register a second set of callbacks,
     * which would log every page event twice.
     */
    private boolean lifecycleCallbacksRegistered;

    public static AnalyticsGoogleApplicationAgent getInstance(Context co) {
        if (sInstance == null) {
            // Holding the application context rather than the caller's keeps an activity passed in
            // here from being retained by the singleton.
            sInstance = new AnalyticsGoogleApplicationAgent(co.getApplicationContext());
        }
        return sInstance;
    }

    public AnalyticsGoogleApplicationAgent(Context context) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Log.d(TAG, "===>AnalyticsGoogleApplicationAgent init success");
    }

    @Override
    public void onCreate(Application application) {
        if (lifecycleCallbacksRegistered) {
            return;
        }
        lifecycleCallbacksRegistered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // For a CommonBaseActivity the page id comes from getFragmentClassName(); any
                // other activity is named by its fully qualified class name, e.g.
                // com.example.MainActivity.
                if (activity instanceof CommonBaseActivity) {
                    onPageStart(((CommonBaseActivity) activity).getFragmentClassName());
                } else {
                    onPageStart(activity.getClass().getName());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pause mirrors resume with the same page id, so each Event_inpage has a matching
                // Event_outpage for the same page.
                if (activity instanceof CommonBaseActivity) {
                    onPageEnd(((CommonBaseActivity) activity).getFragmentClassName());
                } else {
                    onPageEnd(activity.getClass().getName());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onLowMemory(Application application) {

    }

    @Override
    public void onTrimMemory(Application application, int level) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {

    }

    /**
     * Both page events use the parameter key "key"; only the event name tells entry from exit.
     */
    public void onPageEnd(final String pageId) {
        Bundle bundle = new Bundle();
        bundle.putString("key", pageId);
        mFirebaseAnalytics.logEvent("Event_outpage", bundle);
    }

    public void onPageStart(final String pageId) {
        Bundle bundle = new Bundle();
        bundle.putString("key", pageId);
        mFirebaseAnalytics.logEvent("Event_inpage", bundle);
    }
}
