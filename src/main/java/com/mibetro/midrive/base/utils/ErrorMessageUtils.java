package com.mibetro.midrive.base.utils;

import android.content.Context;

/**
 * Local text for a server error code. A code has text when the string resource
 * "error_code_<code>" exists in the app; otherwise the result is null and callers fall back to
 * the server's own message.
 */
public class ErrorMessageUtils {

    public static String getMessage(int errorCode, Context context) {
        if (context == null) {
            return null;
        }
        String name = "error_code_" + (errorCode < 0 ? "minus_" + (-(long) errorCode) : String.valueOf(errorCode));
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }
}
