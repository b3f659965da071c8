package com.mibetro.midrive.base.ui;

import n6.a_2;

/**
 * Runs once storage permission is granted and opens the video picker.
 */
class PickVideoTask implements a_2 {

    final FileChooserListener fileChooserListener;

    PickVideoTask(FileChooserListener fileChooserListener) {
        this.fileChooserListener = fileChooserListener;
    }

    @Override
    public void run() throws Exception {
        fileChooserListener.activity.pickVideo();
    }
}
