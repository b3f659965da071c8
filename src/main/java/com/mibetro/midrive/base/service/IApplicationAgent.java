package com.mibetro.midrive.base.service;

import android.app.Application;
import android.content.res.Configuration;

/**
 * A module's hook into the application's lifecycle. Agents are named in the manifest meta-data
 * (mibetro_application_agent_*), created through a static getInstance(Context), and receive the
 * application callbacks of the process they were loaded in.
 */
public abstract class IApplicationAgent {

    public abstract void onCreate(Application application);

    public abstract void onConfigurationChanged(Application application, Configuration newConfig);

    public abstract void onLowMemory(Application application);

    public abstract void onTrimMemory(Application application, int level);

    public abstract void onTerminate(Application application);
}
