/*
 * Declares an empty final class that contains no fields or methods.
 */
package com.galsario.braravik.api;

public final class ApiUtils {
}
