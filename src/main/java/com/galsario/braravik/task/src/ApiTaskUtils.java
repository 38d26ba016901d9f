/*
 * Declares a final class with no members, which cannot be subclassed.
 */
package com.galsario.braravik.task.src;

public final class ApiTaskUtils {
}
