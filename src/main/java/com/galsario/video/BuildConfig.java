package com.galsario.video;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galsario.video";
  public static final String BUILD_TYPE = "release";
}
