/*
 * Deferred action that opens the activity's video picker once storage permission is granted after
 * a choice in the file chooser dialog.
 */
package com.mibetro.midrive.base.ui;

import io.reactivex.functions.Action;

class PickVideoTask implements Action {

    final FileChooserListener fileChooserListener;

    PickVideoTask(FileChooserListener fileChooserListener) {
        this.fileChooserListener = fileChooserListener;
    }

    @Override
    public void run() throws Exception {
        fileChooserListener.activity.pickVideo();
    }
}
