package com.taptap.sdk.rep;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.taptap.sdk.rep";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.11.1";
  public static final int VERSION_CODE = 411010000;
  public static final boolean DEBUG_MODE = false;
}
