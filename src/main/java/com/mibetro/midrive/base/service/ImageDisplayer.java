/*
 * Declares how remote images are shown: into an ImageView plainly, with a placeholder or with
 * forced reload, or as a bitmap handed to an ImageLoadListener, with or without forced reload.
 */
package com.mibetro.midrive.base.service;

import android.widget.ImageView;

import callbacks.ImageLoadListener;

public interface ImageDisplayer {

    void displayImage(final String url, ImageView imageView);

    void displayImageWithRefresh(String url, ImageView imageView, boolean forceReload);

    void loadBitmapWithRefresh(String url, ImageLoadListener listener, boolean forceReload);

    void redisplayImage(String url, ImageView imageView, boolean forceReload);

    void loadBitmap(final String url, final ImageLoadListener listener);

    void displayImageWithPlaceholder(String url, ImageView imageView);
}
