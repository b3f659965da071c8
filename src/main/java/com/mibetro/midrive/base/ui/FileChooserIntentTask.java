/*
 * Deferred action that opens the WebView's own file chooser intent for the listener's activity and
 * parameters once storage permission is granted.
 */
package com.mibetro.midrive.base.ui;

import io.reactivex.functions.Action;

class FileChooserIntentTask implements Action {

    final FileChooserListener fileChooserListener;

    FileChooserIntentTask(FileChooserListener fileChooserListener) {
        this.fileChooserListener = fileChooserListener;
    }

    @Override
    public void run() throws Exception {
        fileChooserListener.activity.launchFileChooserIntent(fileChooserListener.params);
    }
}
