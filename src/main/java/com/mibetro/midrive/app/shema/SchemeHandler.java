package com.mibetro.midrive.app.shema;

import android.content.Context;
import android.net.Uri;

/**
 * Handles app-scheme links. SchemeDispatcher asks each registered handler in turn whether it
 * accepts a uri and hands the uri to the first one that does.
 */
public interface SchemeHandler {

    boolean accepts(Uri uri);

    /**
     * data is optional extra state from the caller; null when there is none.
     */
    void handle(Context context, Uri uri, Object data);

    String getScheme();
}
