/*
 * Routes a choice from the file chooser dialog to a picker: position 0 picks an image, 1 a video
 * and 2 the WebView's generic chooser intent. Each first requests storage permission, running the
 * matching task when it is granted and cancelling the pending file callback when it is denied.
 * Other positions do nothing.
 */
package com.mibetro.midrive.base.ui;

import android.Manifest;
import android.webkit.WebChromeClient;

import com.mibetro.midrive.base.ui.view.SelectDialog;

class FileChooserListener implements SelectDialog.OnSingleSelectListener {

    final BaseWebViewActivity activity;
    final WebChromeClient.FileChooserParams params;

    FileChooserListener(BaseWebViewActivity activity, WebChromeClient.FileChooserParams params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onItemSelected(int position) {
        if (0 == position) {
            activity.requestPermissions(new PickImageTask(this), activity::cancelFileChooser, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (1 == position) {
            activity.requestPermissions(new PickVideoTask(this), activity::cancelFileChooser, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (2 == position) {
            activity.requestPermissions(new FileChooserIntentTask(this), activity::cancelFileChooser, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
