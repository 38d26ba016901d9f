/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsario.braravik.task.src;

public final class TaskHelpers {
}
