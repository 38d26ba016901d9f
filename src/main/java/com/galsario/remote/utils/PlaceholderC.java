/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsario.remote.utils;

public final class PlaceholderC {
}
