package com.galsario.terminal;

/**
 * Build options of this module.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.galsario.terminal";
    public static final String BUILD_TYPE = "release";
}
