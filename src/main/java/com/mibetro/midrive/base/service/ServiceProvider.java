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

    /** The cloud HTTP service: the cookie-keeping client. */
    public static HttpService getHttpService(Context context) {
        return getLocalApi(context);
    }

    /** The device HTTP service: its own queue, no cookies, bound to Wi-Fi for device hosts. */
    public static HttpService getService(Context context) {
        return getCachedApi(context);
    }

    /** The general image loader (Universal Image Loader, supports the refresh variants). */
    public static ImageDisplayer getImageDisplayer(Context context) {
        return getRemoteApi(context);
    }
}
