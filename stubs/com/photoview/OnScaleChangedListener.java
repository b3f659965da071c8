// Stand-in for the app's modified copy of chrisbanes PhotoView (com.github.chrisbanes.photoview).
package com.photoview;

/**
 * Called for each zoom step: the relative factor applied and its focus point in view pixels.
 */
public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
