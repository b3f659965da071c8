/*
 * Turns download events for a short recorded clip into state changes on ShortRecordPanel.
 * Progress, failure and error each post an updateState call to the panel's handler, and that call
 * is skipped while the panel is marked stopped. Cancel, complete, failure and error each clear the
 * panel's mDownloadUrl, so later cancels skip this transfer. On completion the file is stored on
 * the panel and, if non-empty, described as a LocalMediaItem and passed to the application.
 */
package com.mibetro.calverel.ui.view;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;

import java.io.File;

/**
 * 抓拍视频下载回调类
 */

class ShareCallback extends ShortRecordPanel.DownloadCallbackBase {
    /**
     * Panel whose fields every callback reads and writes; the base class keeps only a weak
     * reference to the panel it is given.
     */
    final ShortRecordPanel owner;

    ShareCallback(ShortRecordPanel owner, ShortRecordPanel panel) {
        // Qualified superclass constructor call, required because DownloadCallbackBase is an inner
        // class of ShortRecordPanel and needs an enclosing instance.
        owner.super(panel);
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        this.owner.mDownloadUrl = null;
    }

    @Override
    public void onComplete(File file) {

        // Stored before the UI update is posted, so the view button of the completed state opens
        // this file.
        this.owner.mLocalFile=file;
        this.owner.mDownloadUrl = null;
        if (isReferenceAlive()) {
            // The literals 6, 5 and 4 in these callbacks equal the panel's private
            // STATE_DOWNLOAD_COMPLETE, STATE_DOWNLOAD_FAILED and STATE_DOWNLOADING.
            this.owner.mHandler.post(new Runnable() {
                public void run() {
                    if (!owner.mStopped) {
                        // download complete
                        owner.updateState(6, 100);
                    }
                }
            });
        }

        // A missing or empty file gets no media record, though the panel still shows the completed
        // state.
        if (file.exists() && file.length() > 0) {
            LocalMediaItem mediaItem = new LocalMediaItem();
            mediaItem.setName(file.getName());
            mediaItem.setPath(file.getPath());
            mediaItem.setType((short) 0);
            mediaItem.setSize(file.length());
            mediaItem.setCreateTimeStamp(System.currentTimeMillis());
            mediaItem.setChannel(owner.mActivity.getDeviceChannel());
            mediaItem.setDeviceModule(this.owner.mActivity.getDeviceModule());
            mediaItem.setDeviceType(this.owner.mActivity.getDeviceType());
            mediaItem.setDeviceId(owner.mActivity.getDeviceIdOfDevice());
            mediaItem.setHevc(Boolean.FALSE);
            mediaItem.setFrom((short) 0);
            BaseApplication.fromContext(owner.getContext()).onMediaSelected(mediaItem, true);
        }
    }

    @Override
    public void onFailed() {
        this.owner.mDownloadUrl = null;

        if (isReferenceAlive()) {
            this.owner.mHandler.post(new Runnable() {
                public void run() {
                    if (owner.mStopped) {
                        return;
                    }
                    // download failed
                    owner.updateState(5, 0);
                }
            });
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onError() {

        this.owner.mDownloadUrl = null;
        if (isReferenceAlive()) {
            this.owner.mHandler.post(new Runnable() {
                public void run() {
                    if (owner.mStopped) {
                        return;
                    }
                    // download failed
                    owner.updateState(5, 0);
                }
            });
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(final long total, final long progress) {
        if (isReferenceAlive()) {
            this.owner.mHandler.post(new Runnable() {
                public void run() {
                    if (owner.mStopped) {
                        return;
                    }

                    // downloading
                    if (total <= 0) {
                        // With no known total, the ring stays where recording left it.
                        owner.updateState(4, owner.mLastProgress);
                    } else {
                        // Scales download progress into the part of the ring left after recording:
                        // with mLastProgress 40 and 500 of 1000 bytes, 40 + 500 * 60 / 1000 gives
                        // 70. The multiply is done in long before the cast.
                        int onProgress = owner.mLastProgress + (int) ((progress * (100 - owner.mLastProgress)) / total);
                        owner.updateState(4, onProgress);
                    }
                }
            });
        }
    }
}
