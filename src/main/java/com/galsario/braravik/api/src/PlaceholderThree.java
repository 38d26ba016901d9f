/*
 * Declares only an empty final class, with no members at all.
 */
package com.galsario.braravik.api.src;

public final class PlaceholderThree {}
