/*
 * Declares an empty final class with no members or behavior.
 */
package com.galsario.remote.database.utils;

public final class ConverterUtils {
}
