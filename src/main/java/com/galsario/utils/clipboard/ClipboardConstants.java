/*
 * Fixed compile-time flags and names for the clipboard package, with debug off.
 */
package com.galsario.utils.clipboard;

final public class ClipboardConstants {
    public static final boolean DEBUG = false;
    public static final String PACKAGE = "com.galsario.utils.clipboard";
    public static final String BUILD_TYPE = "release";
}
