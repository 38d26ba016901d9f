/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsario.braravik.api;

public final class ApiHelper {
}
