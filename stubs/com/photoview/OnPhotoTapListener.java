// Stand-in for the app's modified copy of chrisbanes PhotoView (com.github.chrisbanes.photoview).
package com.photoview;

import android.widget.ImageView;

/**
 * A tap that landed on the displayed image. x and y are fractions (0..1) of the image's width and
 * height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
