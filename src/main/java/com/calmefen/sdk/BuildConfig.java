package com.calmefen.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.calmefen.sdk";
  public static final String BUILD_TYPE = "debug";
}
