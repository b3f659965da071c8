/*
 * Carries one avatar upload from bind to unbind. When the service connects, its binder gets a
 * callback tied to this connection and starts uploading the activity's temp avatar file, using the
 * CDN file name and token from the subscriber's result. That callback then drives the shared
 * emitter and calls unbindSafely.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mibetro.midrive.app.model.UploadFileToken;
import com.mibetro.midrive.base.utils.LogUtils;

import io.reactivex.ObservableEmitter;

import upload.QiniuUploader;

class UploadServiceConnection implements ServiceConnection {
    final BindServiceSubscriber subscriber;
    final ObservableEmitter emitter;


    /**
     * Catches the exception unbindService throws when this connection is no longer registered, so
     * a repeated unbind cannot crash a terminal callback.
     */
    public void unbindSafely() {
        try {
            this.subscriber.activity.unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtils.e(UserInfoEditActivity.TAG, "in ServiceConnection onServiceDisconnected");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.e(UserInfoEditActivity.TAG, "in ServiceConnection " +
                "onServiceConnected");
        // The binder must be a QiniuUploader; any other binder fails this cast.
        QiniuUploader binder = (QiniuUploader) service;
        binder.setCallback(new UploadCallback(this));
        binder.upload(this.subscriber.activity.tmpAvatarFile.getAbsolutePath(),
                ((UploadFileToken) this.subscriber.result.resultBodyObject).getCdnFileName(),
                ((UploadFileToken) this.subscriber.result.resultBodyObject).getUploadToken());
    }

    UploadServiceConnection(BindServiceSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }
}
