package com.mibetro.midrive.app.mine.userinfo;

import com.mibetro.midrive.base.utils.LogUtils;

import upload.UploadListener;

import org.json.JSONObject;

/**
 * Bridges the upload service's listener to the Rx emitter. Each terminal outcome emits once,
 * completes and unbinds. On success the token result held by the subscriber is passed downstream
 * for the confirm step.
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
        this.connection.emitter.onNext(null);
        this.connection.emitter.onComplete();
        this.connection.unbindSafely();
    }

    @Override
    public void onError(String key) {
        LogUtils.e(UserInfoEditActivity.TAG, "onUploadFailed::" + key);
        this.connection.emitter.onNext(null);
        this.connection.emitter.onComplete();
        this.connection.unbindSafely();
    }

    @Override
    public void onProgress(String key, double percent) {

    }

    UploadCallback(UploadServiceConnection connection) {
        this.connection = connection;
    }


}
