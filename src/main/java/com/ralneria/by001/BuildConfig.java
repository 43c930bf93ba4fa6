package com.ralneria.by001;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralneria.px001.iqy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "poxiao_iqiyi";
  public static final int VERSION_CODE = 138;
  public static final String VERSION_NAME = "5.8.2";
  public static final String channel = "200001197";
  public static final boolean LOG_DEBUG = false;
}
