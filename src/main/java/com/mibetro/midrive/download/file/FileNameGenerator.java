package com.mibetro.midrive.download.file;

/**
 * Maps a url to the name of its cache file.
 */
public interface FileNameGenerator {

    String generate(String url);
}
