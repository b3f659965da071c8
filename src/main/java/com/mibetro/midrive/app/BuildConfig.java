package com.mibetro.midrive.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetro.midrive.app.eu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "all_vendor_eu";
  public static final int VERSION_CODE = 190;
  public static final String VERSION_NAME = "3.6.6";
  public static final String BUILD_LABEL = "";
}
