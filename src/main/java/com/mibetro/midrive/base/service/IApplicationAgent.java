package com.mibetro.midrive.base.service;

import android.app.Application;
import android.content.res.Configuration;

/**
 * A module's hook into the application's lifecycle. Agents are named in the manifest meta-data
 * (mibetro_application_agent_*), created through a static getInstance(Context), and receive the
 * application callbacks of the process they were loaded in.
 */
public interface IApplicationAgent {

    void onCreate(Application application);

    void onConfigurationChanged(Application application, Configuration newConfig);

    void onLowMemory(Application application);

    void onTrimMemory(Application application, int level);

    void onTerminate(Application application);
}
