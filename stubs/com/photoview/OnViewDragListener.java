// Stand-in for the app's modified copy of chrisbanes PhotoView (com.github.chrisbanes.photoview).
package com.photoview;

/**
 * Called for each drag step with the finger movement in view pixels.
 */
public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
