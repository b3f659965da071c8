package com.mibetro.midrive.app.utils;

import android.content.Context;

import com.mibetro.midrive.base.utils.FileUtil;

import java.io.File;

/**
 * Size of the app's cache, i.e. of the two directories that clearing the cache
 * (AppUtils.resetAppData) deletes: the internal and the external cache directory.
 */
public class CacheUtils {

    /** The cache size as text, e.g. "1.5MB". */
    public static String getCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        File externalCache = context.getExternalCacheDir();
        if (externalCache != null && !externalCache.equals(context.getCacheDir())) {
            size += getFolderSize(externalCache);
        }
        return FileUtil.formatSize(size, "B", 2);
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
