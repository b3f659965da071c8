package com.mibetro.calverel.gpsfile;

/**
 * Outcome of one GpsFileParser run, delivered on the main thread.
 */
public interface GpsParseListener {

    /** The file was read to the end; hasNewFiles tells whether at least one new trip was saved. */
    void onResult(boolean hasNewFiles);

    /** The file could not be read. */
    void onError();
}
