package listener;

/**
 * Follows the camera while a trip is played back on the map: start, each step with the distance
 * driven in km and the speed in km/h, and the end.
 */
public interface CameraListener {

    default void onStart() {
    }

    default void onProgress(double distance, float speed) {
    }

    default void onComplete() {
    }
}
