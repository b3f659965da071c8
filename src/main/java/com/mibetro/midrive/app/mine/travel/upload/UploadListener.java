package com.mibetro.midrive.app.mine.travel.upload;

import com.mibetro.midrive.app.model.DBGpsInfo;

/**
 * Progress of a TrackUploader batch: onStart first, then per-trip events, then onFinish once with
 * the number of trips that failed.
 */
public interface UploadListener {

    void onStart();

    /** index is the trip being uploaded, percent its file's sent fraction (0.0 to 1.0). */
    void onProgress(int index, double percent, int failCount);

    /** The trip's file was uploaded and its record saved. */
    void onUploaded(DBGpsInfo gpsInfo);

    /** The cloud already holds a record of this trip, so nothing was uploaded. */
    void onRecordExists(DBGpsInfo gpsInfo);

    /** One trip failed; the batch goes on with the next. */
    void onFailure();

    void onFinish(int failCount);
}
