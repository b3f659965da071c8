/*
 * Classifies web view URLs by scheme and resolves picker URIs to file paths. getPath tries, in
 * order, file URIs, three system document providers chosen by authority, then any other content
 * URI; lookups that need a provider go through queryDataColumn, which reads the DATA column of the
 * first row. Unresolvable cases return null instead of throwing.
 */
package com.mibetro.midrive.base.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Helpers for URLs seen by the web view and URIs returned by pickers.
 */
public class UriUtils {

    private static final String TAG = "UriUtils";

    /**
     * True for a link the web view cannot load itself and another app must handle, such as
     * tel:, mailto:, market: or an app scheme. http(s), file, data, about and javascript links
     * are not external.
     */
    public static boolean isExternalScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A string with no colon, such as "page.html", has no scheme and counts as not external.
        String scheme = Uri.parse(url).getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
            case "file":
            case "data":
            case "about":
            case "javascript":
            case "blob":
                return false;
            default:
                return true;
        }
    }

    /** The file system path behind a file:// or content:// URI, or null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document URIs also use the content scheme, so they are checked before the generic
        // content branch to decode their document id first.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids look like "primary:DCIM/a.jpg", which maps to DCIM/a.jpg under external
                // storage; ids of other volumes give null.
                String[] split = documentId.split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already holds the path after the four-character prefix.
                if (documentId.startsWith("raw:")) {
                    return documentId.substring(4);
                }
                // Otherwise the id must be a number, used as a row id on the public downloads URI;
                // a non-numeric id gives null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // Ids look like "image:42"; the type picks the MediaStore table and the number is
                // matched against _id.
                String[] split = documentId.split(":");
                if (split.length < 2) {
                    return null;
                }
                Uri contentUri;
                switch (split[0]) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    default:
                        return null;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        String column = MediaStore.MediaColumns.DATA;
        // A null cursor is allowed by try-with-resources, which closes only non-null resources.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // A negative index means the provider returned no DATA column, so no path is
                // known.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // A provider may throw, for example a SecurityException without read permission; it is
            // logged at WARN and null is returned.
            LogUtils.w(TAG, "query " + uri + " failed: " + e);
        }
        return null;
    }
}
