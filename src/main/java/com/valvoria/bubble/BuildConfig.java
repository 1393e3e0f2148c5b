package com.valvoria.bubble;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valvoria.bubble";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 106125;
  public static final String VERSION_NAME = "106.125";
}
