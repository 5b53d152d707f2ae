package com.zalnovo.sparc.imsbyod;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalnovo.sparc.imsbyod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "3.2.0";
  public static final String SERVICE_URL = "https://api.service.example/api/";
  public static final String GOOGLE_ANALYTICS_ID = "YOUR_GOOGLE_ANALYTICS_ID";
}
