package com.mibetro.midrive.base.service;

import android.content.Context;

/**
 * Static accessors for shared image and HTTP services. getCachedApi and getLocalApi differ only in
 * the boolean passed to VolleyHttpClient.
 */
public class ServiceProvider {

    public static ImageDisplayer getDefaultApi(Context context) {
        return ImageRequestManager.getInstance(context);
    }

    public static HttpService getCachedApi(Context context) {
        return VolleyHttpClient.getInstance(context, true);
    }

    public static ImageDisplayer getRemoteApi(Context context) {
        return ImageLoaderManager.getInstance(context);
    }

    public static HttpService getLocalApi(Context context) {
        return VolleyHttpClient.getInstance(context, false);
    }
}
