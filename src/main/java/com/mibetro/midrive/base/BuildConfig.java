package com.mibetro.midrive.base;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetro.midrive.base";
  public static final String BUILD_TYPE = "release";
}
