/*
 * Hands out SourceInfo storages: create persists entries through PreferenceSourceInfoStorage, and
 * createEmpty returns a storage that remembers nothing.
 */
package com.mibetro.midrive.download.sourcestorage;

import android.content.Context;

import com.mibetro.midrive.download.SourceInfo;

/**
 * Creates SourceInfo storages: one persisted in the app's preferences, or one that keeps nothing.
 */
public class SourceInfoStorageFactory {

    public static SourceInfoStorage create(Context context) {
        return new PreferenceSourceInfoStorage(context);
    }

    public static SourceInfoStorage createEmpty() {
        return new NoSourceInfoStorage();
    }

    /**
     * get always returns null and put discards its arguments, so every lookup misses.
     */
    private static class NoSourceInfoStorage implements SourceInfoStorage {

        @Override
        public SourceInfo get(String url) {
            return null;
        }

        @Override
        public void put(String url, SourceInfo sourceInfo) {
        }
    }
}
