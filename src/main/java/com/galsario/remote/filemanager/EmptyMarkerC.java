/*
 * Declares an empty, final class with no declared members.
 */
package com.galsario.remote.filemanager;

public final class EmptyMarkerC {}
