package com.galsario.remote.applink;

/**
 * The BuildConfig class
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.galsario.remote.applink";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "galsario";
}
