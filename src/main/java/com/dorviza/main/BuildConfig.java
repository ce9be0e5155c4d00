package com.dorviza.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorviza.myibdpassport";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ibd";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "1.1.0";
}
