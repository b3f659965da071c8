package listener;

/**
 * Listener of a route map: the same events as AddressCallback, so it can be passed to
 * requestAddress too.
 */
public interface RouteListener extends AddressCallback {

    /** The trip map's snapshot, once it is drawn. */
    default void onSnapshot(android.graphics.Bitmap bitmap) {
    }
}
