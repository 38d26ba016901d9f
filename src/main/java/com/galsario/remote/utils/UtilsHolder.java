/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.galsario.remote.utils;

public final class UtilsHolder {
}
