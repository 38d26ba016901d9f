/*
 * An empty final class with no fields or methods to call.
 */
package com.galsario.braravik.task;

public final class TaskUtils {
}
