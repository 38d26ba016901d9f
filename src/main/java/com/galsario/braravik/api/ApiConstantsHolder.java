/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.galsario.braravik.api;

public final class ApiConstantsHolder {
}
