package mapbox.core;

import java.util.Locale;

public final class MapboxConstants {

  // Public outward-facing String constants
  public static final String BASE_URL = "https://api.mapbox.com";
  public static final String SERVICE_NAME = "mapbox";
  /**
   * Locale.US keeps the formatted header the same whatever the device locale is.
   */
  public static final String USER_AGENT = String.format(Locale.US,"MapboxJava/%s (%s)",
    "5.8.0", "c8103c5");
  /**
   * Holds only constants, so it is never instantiated.
   */
  private MapboxConstants() {
    // class should never be instantiated
  }

  // Static Integers
  public static final int MAX_RETRIES = 6;
  public static final int DEFAULT_RETRIES = 5;
}
