/*
 * Base for scheme handlers: accepts matches the Uri's scheme against the one given at
 * construction, and the final handle stores the caller's data before running the subclass's
 * process.
 */
package com.mibetro.midrive.app.shema;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;

abstract class SchemeHandlerBase implements SchemeHandler {

    public String scheme;

    protected abstract void process(final Context context, final Uri uri);

    public Object data;

    public SchemeHandlerBase(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public final void handle(Context context, Uri uri, Object data) {
        this.data = data;
        process(context, uri);
    }

    @Override
    public String getScheme() {
        return scheme;
    }

    public Object getData() {
        return data;
    }

    @Override
    public boolean accepts(Uri uri) {
        if (uri == null) {
            return false;
        } else {
            return getScheme().equals(uri.getScheme());
        }
    }

    /**
     * Returns an empty string for null or empty input; otherwise decodes percent escapes with the
     * single-argument URLDecoder, which uses the platform default charset.
     */
    static String decodeValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            return URLDecoder.decode(value);
        } else {
            return "";
        }
    }
}
