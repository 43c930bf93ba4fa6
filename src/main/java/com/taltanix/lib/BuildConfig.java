package com.taltanix.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taltanix.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "poxiao_iqiyi";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
