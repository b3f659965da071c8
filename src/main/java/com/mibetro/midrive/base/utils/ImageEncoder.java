/*
 * Builds a data URI from raw bytes; NO_WRAP keeps the Base64 text on one unbroken line.
 */
package com.mibetro.midrive.base.utils;

import android.util.Base64;

public class ImageEncoder {

    /** A data URI such as "data:image/jpeg;base64,...". */
    public static String toBase64DataUri(byte[] bytes, String mimeType) {
        return "data:" + mimeType + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
