package com.pridetia.espy;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pridetia.espy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bomasat";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.3";
  public static final String APP_NAME = "BomaSat";
  public static final int SMS_PARSE_VER = 3;
}
