/*
 * Carries one page-share request through an image load: the activity, channel, address, title and
 * description. A loaded bitmap goes to ShareImageEncodeTask, which reads these fields back to
 * finish the share. A failed or cancelled load shares with the application icon as the thumbnail
 * instead.
 */
package com.mibetro.midrive.app.browser;

import android.graphics.Bitmap;
import android.view.View;

import callbacks.ImageLoadListener;

class ShareImageLoadListener implements ImageLoadListener {
    final int channel;
    final String url;
    final String title;
    final String description;
    final WebViewActivity activity;

    ShareImageLoadListener(WebViewActivity activity, int channel, String wbUrl, String title, String content) {
        this.activity = activity;
        this.channel = channel;
        this.url = wbUrl;
        this.title = title;
        this.description = content;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        new ShareImageEncodeTask(this).execute(loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, int code) {
        activity.shareWebWithAppIcon(channel, url, title, description);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        activity.shareWebWithAppIcon(channel, url, title, description);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }
}
