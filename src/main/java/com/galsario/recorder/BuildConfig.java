package com.galsario.recorder;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String PACKAGE_NAME = "com.galsario.recorder";
  public static final String BUILD_TYPE = "release";
}
