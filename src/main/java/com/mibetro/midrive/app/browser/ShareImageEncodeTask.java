/*
 * Encodes a loaded share thumbnail to bytes off the main thread. Back on the main thread, it
 * closes the host activity's progress dialog and shares the listener's web page with those bytes
 * as the thumbnail.
 */
package com.mibetro.midrive.app.browser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mibetro.midrive.app.utils.AppUtils;

class ShareImageEncodeTask extends AsyncTask<Bitmap, Void, byte[]> {
    final ShareImageLoadListener listener;

    ShareImageEncodeTask(ShareImageLoadListener l) {
        listener = l;
    }

    @Override
    protected byte[] doInBackground(Bitmap... bitmaps) {
        return AppUtils.bitmapToBytes(bitmaps[0]);
    }

    @Override
    protected void onPostExecute(byte[] result) {
        listener.activity.dismissProgressDialog();
        listener.activity.shareWeb(listener.channel, listener.url, listener.title, listener.description, result);
    }
}
