/*
 * Callbacks that mirror each activity lifecycle stage and receive the affected activity, plus
 * hooks for saving instance state and for title changes.
 */
package com.mibetro.midrive.base.service;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycleCallback {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);
    void onActivityTitleChanged(Activity activity, String title);
}
