/*
 * Declares only an empty final class, without any fields or methods.
 */
package com.galsario.braravik.api.src;

public final class PlaceholderFour {}
