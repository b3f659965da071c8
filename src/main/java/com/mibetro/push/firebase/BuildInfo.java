/*
 * Compile-time constants naming this module's package and marking a non-debug release build.
 */
package com.mibetro.push.firebase;

/**
 * Build constants of this module.
 */
public final class BuildInfo {
  public static final String APPLICATION_ID = "com.mibetro.push.firebase";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
