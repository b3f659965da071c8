package com.mibetro.midrive.download.file;

import android.text.TextUtils;

import com.mibetro.midrive.download.DownloadUtils;

/**
 * Names a file after the last path segment of its url, without query or fragment:
 * "http://host/dir/a.jpg?x=1" gives "a.jpg". A plain file name is returned unchanged.
 */
public class FileNameGenerator2 implements FileNameGenerator {

    @Override
    public String generate(String url) {
        if (TextUtils.isEmpty(url)) return url;
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) path = path.substring(0, end);
        end = path.indexOf('#');
        if (end >= 0) path = path.substring(0, end);
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            name = DownloadUtils.decodeUrl(name);
        } catch (IllegalArgumentException e) {
            // A stray '%' leaves the name as it is.
        }
        if (name != null && (name.contains("/") || name.contains("\\") || name.equals(".") || name.equals(".."))) {
            name = "";
        }
        // The url's own md5 stands in when no name remains, so distinct urls still get distinct files.
        return TextUtils.isEmpty(name) ? DownloadUtils.md5(url) : name;
    }
}
