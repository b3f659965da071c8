/*
 * Fixed build constants: a release build, debug off, an empty flavor, version code -1 and a
 * library package name.
 */
package app.mapbox;

public final class MapboxBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.mapbox.mapboxsdk.gl.core";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = -1;
  public static final String FLAVOR = "";
}
