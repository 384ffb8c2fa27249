package com.torrenex.mobileservicetool;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.mobileservicetool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "store";
  public static final int VERSION_CODE = 6360;
  public static final String VERSION_NAME = "1.1.6";
}
