package com.valvirex.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valvirex.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final int REVISION = 21464;

  public static final String HOST = "www.videoconf.example";
  public static final String VOD_HOST = "www.videoconf.example";

  public static final String UPGRADE_TYPE = "release";
}
