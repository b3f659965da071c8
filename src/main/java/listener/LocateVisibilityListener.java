package listener;

/**
 * Told when the locate (my position) control should be hidden or shown, e.g. while the camera
 * is already on the user's position.
 */
public interface LocateVisibilityListener {

    void onHide();

    void onShow();
}
