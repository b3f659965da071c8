// Stand-in for the app's modified copy of chrisbanes PhotoView (com.github.chrisbanes.photoview).
package com.photoview;

import android.widget.ImageView;

/**
 * A tap inside the view but outside the displayed image.
 */
public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
