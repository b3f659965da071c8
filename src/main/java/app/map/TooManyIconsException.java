package app.map;

/**
 * Thrown when no further Icon can be created because there are already too many.
 */
public class TooManyIconsException extends RuntimeException {
  /**
   * Unchecked and takes no arguments; the message advises reusing Icon objects.
   */
  public TooManyIconsException() {
    super("Cannot create an Icon because there are already too many. Try reusing Icon objects whenever possible.");
  }
}
