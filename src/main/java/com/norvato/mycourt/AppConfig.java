package com.norvato.mycourt;

/**
 * Build constants. APPLICATION_ID is also sent as the TOKEN parameter by UpdateProf.
 */
public final class AppConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.norvato.mycourt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "5.0";
  public static final String BASE_URL = "https://court-api.example/z_MY_COURT";
  public static final String LIBRARY_PACKAGE_NAME = "com.norvato.mycourt";
}
