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
  /** The backend's root; the system property mycourt.base_url points it elsewhere (runs and tests). */
  public static final String BASE_URL = System.getProperty("mycourt.base_url", "https://court-api.example/z_MY_COURT");
  public static final String LIBRARY_PACKAGE_NAME = "com.norvato.mycourt";
}
