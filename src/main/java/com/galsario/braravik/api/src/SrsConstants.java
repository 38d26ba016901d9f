/*
 * Declares a final class with no members, so it holds nothing.
 */
package com.galsario.braravik.api.src;

public final class SrsConstants {
}
