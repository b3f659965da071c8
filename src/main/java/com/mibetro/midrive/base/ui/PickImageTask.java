/*
 * Deferred action that opens the activity's image picker once storage permission is granted after
 * a choice in the file chooser dialog.
 */
package com.mibetro.midrive.base.ui;

import io.reactivex.functions.Action;

class PickImageTask implements Action {

    final FileChooserListener fileChooserListener;

    PickImageTask(FileChooserListener fileChooserListener) {
        this.fileChooserListener = fileChooserListener;
    }

    @Override
    public void run() throws Exception {
        fileChooserListener.activity.pickImage();
    }
}
