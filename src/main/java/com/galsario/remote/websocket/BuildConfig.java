package com.galsario.remote.websocket;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galsario.remote.websocket";
  public static final String BUILD_TYPE = "release";
}
