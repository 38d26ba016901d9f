/*
 * Declares an empty final class without any fields or methods.
 */
package com.galsario.braravik.api;

public final class ApiConstantsUtil {
}
