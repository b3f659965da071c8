/*
 * Persists each url's SourceInfo as one preference string. put writes the length, a newline and
 * the mime, with an empty mime standing for null. get splits at the first newline and turns an
 * empty mime back into null. A stored value whose length part does not parse as an int is deleted
 * and reported as absent.
 */
package com.mibetro.midrive.download.sourcestorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetro.midrive.download.Preconditions;
import com.mibetro.midrive.download.SourceInfo;

/**
 * Stores each url's length and mime type in a private preference file, as "length\nmime".
 */
class PreferenceSourceInfoStorage implements SourceInfoStorage {

    private static final String PREFS_NAME = "download_source_info";

    private final SharedPreferences preferences;

    PreferenceSourceInfoStorage(Context context) {
        Preconditions.checkNotNull(context);
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public SourceInfo get(String url) {
        Preconditions.checkNotNull(url);
        String value = preferences.getString(url, null);
        if (value == null) return null;
        int separator = value.indexOf('\n');
        try {
            if (separator < 0) {
                // A value with no newline, such as "1024", is read as length 1024 with no mime.
                return new SourceInfo(url, Integer.parseInt(value), null);
            }
            String mime = value.substring(separator + 1);
            // "1024\nvideo/mp4" gives length 1024 and mime "video/mp4"; "1024\n" gives length 1024
            // and a null mime.
            return new SourceInfo(url, Integer.parseInt(value.substring(0, separator)), mime.isEmpty() ? null : mime);
        } catch (NumberFormatException e) {
            // apply updates the in-memory preferences at once, so the next get for this url finds
            // nothing and skips the parse.
            preferences.edit().remove(url).apply();
            return null;
        }
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
        Preconditions.checkNotNull(url);
        Preconditions.checkNotNull(sourceInfo);
        // An empty string stands for a null mime, and get maps it back to null.
        String mime = sourceInfo.mime != null ? sourceInfo.mime : "";
        preferences.edit().putString(url, sourceInfo.length + "\n" + mime).apply();
    }
}
