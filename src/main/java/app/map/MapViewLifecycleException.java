package app.map;

/**
 * This exception is thrown if MapView lifecycle methods are forgotten
 */
public class MapViewLifecycleException extends RuntimeException {
  /**
   * Unchecked; the fixed message names the four lifecycle calls expected.
   */
  public MapViewLifecycleException() {
    super("MapView requires calling the correct Activity lifecycle methods: onCreate, onStart, onStop and onDestroy.");
  }
}
