/*
 * Application-level hook that initialises the Mapbox SDK with the access token from string
 * resources when the application is created; its other lifecycle callbacks do nothing.
 */
package com.mibetro.midrive.app.map;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.mibetro.midrive.base.service.IApplicationAgent;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mapbox.mapboxsdk.Mapbox;

public class MapApplicationAgent extends IApplicationAgent {
    private static final String TAG = "MapApplicationAgent";
    private static MapApplicationAgent sInstance;
    private Context mContext;

    public MapApplicationAgent(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Synchronized lazy singleton that keeps the application context of the first caller; contexts
     * passed in later calls are ignored.
     */
    public static synchronized MapApplicationAgent getInstance(Context context) {
        if (sInstance == null){
            sInstance = new MapApplicationAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(Application application) {
        LogUtils.e(TAG, "  onCreate");
        // Mapbox must be initialised this way before any MapView is built, so this has to run
        // before DMapView is constructed.
        Mapbox.getInstance(application, application.getString(R.string.mapbox_access_token));
    }

    @Override
    public void onTerminate(Application application) {
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {
    }

    @Override
    public void onLowMemory(Application application) {
    }

    @Override
    public void onTrimMemory(Application application, int i) {
    }
}
