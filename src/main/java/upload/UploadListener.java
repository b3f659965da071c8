package upload;

import org.json.JSONObject;

/**
 * Events of one file upload run by QiniuUploadService, keyed by the storage file name (key). They
 * arrive on the main thread, and each upload ends with exactly one of onSuccess, onComplete or
 * onError.
 */
public interface UploadListener {

    /** The storage accepted the file; response is its JSON reply (hash and key). */
    void onSuccess(String key, JSONObject response);

    /** The upload stopped before finishing because it was cancelled (the service went away). */
    void onComplete(String key);

    /** The upload failed: no network, a refused token, or a reply that is not a success. */
    void onError(String key);

    /** percent is the fraction of the file sent so far, 0.0 to 1.0. */
    void onProgress(String key, double percent);
}
