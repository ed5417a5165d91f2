package com.garbelix.operations.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.garbelix.operations.sdk";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION_NAME = "v1.32.0";
  public static final int SDK_VERSION_CODE = 11;
  public static final int BUILD_ID = 11;
}
