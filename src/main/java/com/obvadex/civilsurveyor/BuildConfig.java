package com.obvadex.civilsurveyor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvadex.civilsurveyor";
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  public static final int VERSION_CODE = 2017;
  public static final String VERSION_NAME = "2.17";
}
