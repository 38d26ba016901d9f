/*
 * Empty final class with no fields, methods or behavior of its own.
 */
package com.galsario.media.video;

public final class ReservedT {}
