/*
 * Relays one video cut job's callbacks from RsVideo to the CombineRsVideoFragment that started it.
 * Progress values go straight to the fragment's progress display. Finish forces the display to 100
 * and saves the output under its final name. An error is logged and the retry dialog is posted.
 */
package com.mibetro.midrive.app.gallery.publish;

import com.mibetro.midrive.base.utils.LogUtils;

import java.io.File;

import tv.danmaku.ijk.media.rsvideo.RsVideo;

class CombineCutListener implements RsVideo.OnVideoCutFinishListener {
    final CombineRsVideoFragment fragment;
    final File outputFile;
    final String outputName;

    @Override
    public void onError(Exception e) {
        LogUtils.i(CombineRsVideoFragment.TAG, "rs video error:" + e.getMessage());
        this.fragment.post(() -> this.onRetryError());
    }

    @Override
    public void onFinish() {
        this.fragment.updateProgress(100);
        // outputFile is the temp file RsVideo wrote; saveCombinedVideo renames it to outputName
        // before copying it into the album.
        this.fragment.saveCombinedVideo(this.outputFile, this.outputName);

    }

    CombineCutListener(CombineRsVideoFragment fragment, File output, String outputName) {
        this.fragment = fragment;
        this.outputFile = output;
        this.outputName = outputName;
    }

    private void onRetryError() {
        this.fragment.showErrorDialog();
    }

    @Override
    public void onProgress(int progress) {
        this.fragment.updateProgress(progress);
    }
}
