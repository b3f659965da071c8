package listener;

/**
 * Told when a map view has loaded and when its style has loaded; both are optional.
 */
public interface MapListener {

    default void onMapLoaded() {
    }

    default void onStyleLoaded() {
    }
}
