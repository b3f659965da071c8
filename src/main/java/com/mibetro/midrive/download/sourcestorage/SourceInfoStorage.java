package com.mibetro.midrive.download.sourcestorage;

import com.mibetro.midrive.download.SourceInfo;

/**
 * Remembers the SourceInfo of each url, so a later download can skip asking the server.
 */
public interface SourceInfoStorage {

    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);
}
