/*
 * Declares only an empty final class, with no fields or methods.
 */
package com.galsario.braravik.api.src;

public final class PlaceholderFive {}
