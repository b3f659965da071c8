package com.mibetro.midrive.app.mine.userinfo;

import com.mibetro.midrive.base.utils.LogUtils;

import upload.UploadListener;

import org.json.JSONObject;

/**
 * Bridges the upload service's listener to the Rx emitter. Each terminal outcome ends the stream
 * and unbinds: on success the token result held by the subscriber is emitted for the confirm step
 * and the stream completes; a cancelled or failed upload ends it with an error.
 */
class UploadCallback implements UploadListener {

    final UploadServiceConnection connection;

    @Override
    public void onSuccess(String url, JSONObject jsonObject) {
        LogUtils.e(UserInfoEditActivity.TAG, "qiniuUploader Success::" + jsonObject);
        this.connection.emitter.onNext(this.connection.subscriber.result);
        this.connection.emitter.onComplete();
        this.connection.unbindSafely();
    }

    @Override
    public void onComplete(String key) {
        LogUtils.e(UserInfoEditActivity.TAG, "onUploadCancelled::" + key);
        this.connection.emitter.onError(new Exception("upload cancelled: " + key));
        this.connection.unbindSafely();
    }

    @Override
    public void onError(String key) {
        LogUtils.e(UserInfoEditActivity.TAG, "onUploadFailed::" + key);
        this.connection.emitter.onError(new Exception("upload failed: " + key));
        this.connection.unbindSafely();
    }

    @Override
    public void onProgress(String key, double percent) {

    }

    UploadCallback(UploadServiceConnection connection) {
        this.connection = connection;
    }


}
