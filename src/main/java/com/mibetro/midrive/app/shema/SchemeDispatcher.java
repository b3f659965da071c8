/*
 * Parses a scheme string into a Uri and passes it to the first registered handler that accepts it,
 * logging when none does; the handlers live in one lazily created singleton.
 */
package com.mibetro.midrive.app.shema;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.LogUtils;

import java.util.ArrayList;

public class SchemeDispatcher {

    public final static String TAG = "d";

    private ArrayList<SchemeHandler> handlers = new ArrayList<>();

    private static SchemeDispatcher instance;

    /**
     * Order matters: the web handler accepts any link with the app scheme, so the /feed handler
     * must be checked first or feed links would go to the browser.
     */
    private SchemeDispatcher(String appScheme) {
        addHandler(new CommunitySchemaHandler(appScheme));
        addHandler(new WebSchemaHandler(appScheme));
    }

    /**
     * Only the first call's scheme is used; later calls return the same instance whatever scheme
     * they pass.
     */
    public static synchronized SchemeDispatcher getInstance(String appSchema) {
        if (instance == null) {
            instance = new SchemeDispatcher(appSchema);
        }
        return instance;
    }


    public static void dispatch(Context context, String schema) {
        Uri uri = null;
        SchemeHandler schemaHandler = null;
        if (!TextUtils.isEmpty(schema)) {
            uri = Uri.parse(schema);
            schemaHandler = SchemeDispatcher.getInstance(context.getString(R.string.app_scheme)).resolve(uri);
        }

        if (uri != null && schemaHandler != null) {
            schemaHandler.handle(context, uri, null);
        } else {
            LogUtils.e(TAG, "handleSchema cant resolve");
        }
    }


    // Returns the first registered handler that accepts the uri, or null
    public SchemeHandler resolve(Uri uri) {
        for (SchemeHandler handler : handlers) {
            if (handler.accepts(uri)) {
                return handler;
            }
        }
        return null;
    }

    private void addHandler(SchemeHandler handler) {
        this.handlers.add(handler);
    }
}
