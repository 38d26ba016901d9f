/*
 * Declares just an empty final class, without fields or methods.
 */
package com.galsario.braravik.api.src;

public final class PlaceholderTwo {}
