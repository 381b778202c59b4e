package com.simplemobiletools.ltekdoortel_pro;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.simplemobiletools.ltekdoortel_pro.debug";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "core";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "5.15.3";
}
