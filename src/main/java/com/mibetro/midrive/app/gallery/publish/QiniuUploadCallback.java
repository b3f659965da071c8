/*
 * Forwards upload service events to PublishActivity as handler messages that carry the path, using
 * the codes that onHandleMessage expects. Success, completion and error each unbind the
 * connection, while progress leaves it bound.
 */
package com.mibetro.midrive.app.gallery.publish;

import com.mibetro.midrive.base.utils.LogUtils;

import upload.UploadListener;

import org.json.JSONObject;

class QiniuUploadCallback implements UploadListener {
    final QiniuServiceConnection connection;

    @Override
    public void onSuccess(String path, JSONObject response) {
        LogUtils.info(PublishActivity.TAG, "qiniuUploader Success::" + response);
        connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(1, path));
        connection.unbindUploadService();
    }

    @Override
    public void onComplete(String path) {
        connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(3, path));
        connection.unbindUploadService();
    }

    @Override
    public void onError(String path) {
        connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(2, path));
        connection.unbindUploadService();
    }

    @Override
    public void onProgress(String path, double percentage) {
        // Progress is scaled by 100 and truncated into arg1, so 0.456 becomes 45.
        connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(4, (int) (percentage * 100), 0, path));
    }

    QiniuUploadCallback(QiniuServiceConnection connection) {
        this.connection = connection;
    }
}
