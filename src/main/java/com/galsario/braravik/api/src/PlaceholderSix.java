/*
 * Declares only an empty final class, having no fields or methods.
 */
package com.galsario.braravik.api.src;

public final class PlaceholderSix {}
