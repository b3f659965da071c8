package com.mibetro.midrive.base.utils;

import android.content.Context;

public class ErrorUtils {

    /** Local text for a server error code, or null; see ErrorMessageUtils. */
    public static String getErrorMessage(int errorCode, Context context) {
        return ErrorMessageUtils.getMessage(errorCode, context);
    }
}
