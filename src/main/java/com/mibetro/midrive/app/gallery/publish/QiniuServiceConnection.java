/*
 * Binds to the upload service for one file. Once connected, it stores the binder on the activity,
 * installs a QiniuUploadCallback tied to this connection and starts uploading path under fileName
 * with uploadToken. The callback later calls unbindUploadService, which clears the activity's
 * reference and unbinds, printing any failure.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mibetro.midrive.base.utils.LogUtils;

import upload.QiniuUploader;

class QiniuServiceConnection implements ServiceConnection {
    final PublishActivity activity;
    final String path;
    final String fileName;
    final String uploadToken;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.info(PublishActivity.TAG, "in ServiceConnection onServiceConnected");
        // The cast works only if the bound binder object is a QiniuUploader.
        activity.uploadService = (QiniuUploader) service;
        activity.uploadService.setCallback(new QiniuUploadCallback(this));
        activity.uploadService.upload(path, fileName, uploadToken);
    }

    public void unbindUploadService() {
        activity.uploadService = null;
        try {
            activity.unbindService(QiniuServiceConnection.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.uploadService = null;
        LogUtils.info(PublishActivity.TAG, "in ServiceConnection onServiceDisconnected");
    }

    QiniuServiceConnection(PublishActivity activity, String path, String fileName, String uploadToken) {
        this.activity = activity;
        this.path = path;
        this.fileName = fileName;
        this.uploadToken = uploadToken;
    }
}
