package com.solmeza.mfqq;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.solmeza.jingjaingzhly";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "靖江智慧旅游";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1.0";
}
