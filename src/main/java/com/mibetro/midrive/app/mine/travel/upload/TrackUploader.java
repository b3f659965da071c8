/*
 * Uploads a batch of trip records one after another, each in three asynchronous steps: it requests
 * an upload token from the API, sends the file through the uploader service, then reports the trip
 * record. Every step ends in the shared uploadCallback, which moves on to the next index whatever
 * the outcome, so one failed item never stops the batch. The list, listener, fail count and
 * current index are shared by all callbacks. start must run before anything else, because it sets
 * the listener and list. cancel disposes the API subscriptions still pending.
 */
package com.mibetro.midrive.app.mine.travel.upload;

import android.os.Handler;

import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.UploadToken;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.utils.AppPreferences;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.HashUtils;

import io.reactivex.disposables.CompositeDisposable;

import upload.QiniuUploader;

import java.util.List;

import org.json.JSONObject;

public class TrackUploader {
    private UploadListener listener;
    /**
     * Counts items that ended in uploadCallback.onFailure. It is reset by start and passed to
     * onProgress and onFinish.
     */
    private int failCount = 0;
    private CompositeDisposable disposables;
    private final QiniuUploader uploadService;
    /**
     * Set by uploadFrom before each item's request, so every later callback advances from the item
     * now in flight.
     */
    private int currentIndex;
    private List<DBGpsInfo> gpsInfos;

    /**
     * The next item is only started from here, after the current one has finished. This keeps
     * uploads strictly sequential.
     */
    private final UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onFailure() {
            failCount++;
            listener.onFailure();
            uploadFrom(currentIndex + 1, this);
        }

        @Override
        public void onSuccess() {
            uploadFrom(currentIndex + 1, this);
        }
    };

    public TrackUploader(QiniuUploader uploadService) {
        this.uploadService = uploadService;
        disposables = new CompositeDisposable();
    }

    private void uploadFrom(int index, UploadCallback callback) {
        // Ends the batch once the index passes the last element. For example, with 3 items index 3
        // > 2 finishes, and an empty list finishes at once with onFinish(0).
        if (index > gpsInfos.size() - 1) {
            listener.onFinish(failCount);
            return;
        }
        currentIndex = index;
        uploadPath(gpsInfos.get(index), callback);
    }

    private void uploadPath(final DBGpsInfo current, UploadCallback callback) {
        String path = current.getPath();
        // Takes the text after the last slash. With no slash, lastIndexOf gives -1 and the whole
        // path is used.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        String deviceId = current.getDeviceId();
        Long startTime = current.getStartTime();
        Long endTime = current.getEndTime();
        // The subscription is added to disposables so that cancel can drop the token request.
        disposables.add(MiDriveApi.getDeviceUploadToken(fileName, deviceId, startTime, endTime)
                .subscribe(result -> onUploadResult(current, callback, path, result),
                        this::onRequestError));

    }

    private void onUploadResult(DBGpsInfo current, UploadCallback callback, String path, MaiCommonResult<UploadToken> result) throws Exception {
        if (!result.isSuccess()) {
            // Error code 502003 is reported through onRecordExists and then counted as a success,
            // not a failure.
            if(result.errorCode == 502003){
                listener.onRecordExists(current);
                callback.onSuccess();
            }else{
                uploadCallback.onFailure();
            }
            return;
        }
        uploadFile(current, result.resultBodyObject, path, callback);
    }

    private void onRequestError(Throwable throwable) throws Exception {
        uploadCallback.onFailure();
    }

    private void uploadFile(DBGpsInfo current, UploadToken resultBodyObject, String path, UploadCallback callback) {
        String fileName = resultBodyObject.getFileName();
        String token = resultBodyObject.getUploadToken();
        // The token response supplies both the stored file name and the token for this single
        // upload.
        if (uploadService != null) {
            // The service's callback is replaced for each item, so only the current item's events
            // reach this listener.
            uploadService.setCallback(new upload.UploadListener() {
                @Override
                public void onSuccess(String key, JSONObject response) {
                    reportPath(current, key, callback);
                }

                @Override
                public void onComplete(String key) {
                }

                @Override
                public void onError(String key) {
                    // Posting through a new Handler runs the failure handling later on the looper
                    // of the calling thread instead of inline.
                    new Handler().post(callback::onFailure);
                }

                @Override
                public void onProgress(String key, double percent) {
                    listener.onProgress(currentIndex, percent, failCount);
                }
            });
            uploadService.upload(path, fileName, token);
        }
    }


    private void reportPath(DBGpsInfo current, String key, UploadCallback callback) {
        // Reports the trip using the storage key returned by the file upload, with the distance
        // sent as a string.
        disposables.add(MiDriveApi.uploadTripRecord(current.getDeviceId(), key, String.valueOf(current.getDistance()), current.getStartTime(), current.getEndTime())
                .subscribe(result -> onRecordSaved(current, callback, result),
                        throwable -> notifyFailure(callback, throwable)));
    }

    private static void notifyFailure(UploadCallback callback, Throwable throwable) throws Exception {
        callback.onFailure();
    }

    private void onRecordSaved(DBGpsInfo current, UploadCallback callback, MaiCommonResult<Boolean> result) throws Exception {
        if (result.resultBodyObject) {
            // The preferences key is a hash of userId, deviceId and startTime joined as one
            // string. markUploaded in the fragment writes under a key built the same way.
            String uniqueId = HashUtils.hash(current.getUserId() + current.getDeviceId() + current.getStartTime());
            AppPreferences.getInstance().setDefaultBoolean(uniqueId,true);
            listener.onUploaded(current);
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    public void cancel() {
        // After dispose, a CompositeDisposable also disposes anything added later. A cancelled
        // instance therefore drops any further API calls.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public void start(List<DBGpsInfo> gpsInfos, UploadListener listener) {
        this.listener = listener;
        this.gpsInfos = gpsInfos;
        // failCount is reset here, but currentIndex is not, because uploadFrom sets it before
        // first use.
        this.failCount = 0;
        this.listener.onStart();
        uploadFrom(0, uploadCallback);
    }

    public interface UploadCallback {
        void onFailure();

        void onSuccess();
    }
}
