package app.map;

/**
 * Thrown when a LatLngBounds can't be created from the given number of items.
 */
public class LatLngBoundsException extends RuntimeException {
  /**
   * The count is only embedded in the message; nothing else is stored.
   */
  public LatLngBoundsException(int numCoordinatesGiven) {
    super("Cannot create a LatLngBounds from " + numCoordinatesGiven + " items");
  }
}
