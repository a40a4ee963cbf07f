package com.tapsdk.payment;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String BASE_SERVER_URL_CN = "https://server-cn.example";
  public static final String BASE_SERVER_URL_IO = "https://server-io.example";
  public static final String BASE_WEB_URL_CN = "https://web.example";
  public static final String BASE_WEB_URL_IO = "https://web.example";
  public static final int SDK_VERSION_CODE = 31605001;
  public static final String SDK_VERSION_NAME = "3.16.5";
  public static final String LIBRARY_PACKAGE_NAME = "com.tapsdk.payment";
  public static final String BUILD_TYPE = "release";
}
