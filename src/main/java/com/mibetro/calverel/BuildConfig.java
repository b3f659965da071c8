package com.mibetro.calverel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetro.calverel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "calverel";
  public static final String VERSION_NAME = "3.0.143";
}
