package com.mibetro.midrive.base.ui.helper;

/**
 * A view that handles taps itself when its parent forwards them, e.g. a list item whose parent
 * detects the gesture. Coordinates are in the view's own space.
 */
public interface ClickTouchListener {

    /**
     * Clicks what is under the tap.
     *
     * @return true when something was clicked
     */
    boolean handleTouch(float x, float y);

    /** Whether a tap at this point would click something. */
    boolean hasClickableAt(float x, float y);
}
