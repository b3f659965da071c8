/*
 * Runs on a worker thread started by uploadZip. It unzips the firmware archive, keeps one
 * extracted image in the presenter's firmwareFile, and posts the next step to the activity's
 * handler so the UI work happens on the main thread. A chosen image leads to UploadStarter; an
 * empty result or any exception leads to ShowErrorDialogTask.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.midrive.base.utils.FileUtil;

import java.io.File;
import java.util.List;

class FirmwareFileScanner implements Runnable {

    final OtaPushPresenterImpl presenter;
    final File zipFile;
    /**
     * Retry count that ShowErrorDialogTask compares against 2 and raises by one on retry.
     */
    final int attempt;

    FirmwareFileScanner(OtaPushPresenterImpl presenter, File zipFile, int attempt) {
        this.presenter = presenter;
        this.zipFile = zipFile;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        try {
            List<File> srcFiles = FileUtil.unzipFile(zipFile);
            File candidate = null;
            // Keep a single image: an SD_CarDV file wins, otherwise the largest; the others are deleted
            for (File f : srcFiles) {
                if (!f.exists()) {
                    continue;
                }
                if (candidate == null) {
                    candidate = f;
                } else if (f.getName().contains("SD_CarDV") || (!candidate.getName().contains("SD_CarDV") && f.length() > candidate.length())) {
                    candidate.delete();
                    candidate = f;
                } else {
                    f.delete();
                }
            }

            presenter.firmwareFile = candidate;
            if (presenter.firmwareFile != null) {
                presenter.activity.handler.post(new UploadStarter(this));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        presenter.activity.handler.post(new ShowErrorDialogTask(this));
    }
}
