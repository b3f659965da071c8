/*
 * Names each cache file by the MD5 of its url, adding the text after the last dot as an extension
 * when it is short.
 */
package com.mibetro.midrive.download.file;

import android.text.TextUtils;

import com.mibetro.midrive.download.DownloadUtils;
import com.mibetro.midrive.download.Preconditions;

/**
 * Names a file by the MD5 of its url, keeping the url's extension: "http://host/a/b.mp4" gives
 * "&lt;md5&gt;.mp4".
 */
public class Md5NameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        Preconditions.checkNotNull(url);
        String extension = getExtension(url);
        String name = DownloadUtils.md5(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    private String getExtension(String url) {
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // The extension is kept only if the dot follows the last slash and at most four characters
        // come after it: "b.mp4" keeps "mp4", while "b.mpeg4" and "b.mp4?x=1" keep none.
        return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length() ?
                url.substring(dotIndex + 1) : "";
    }
}
