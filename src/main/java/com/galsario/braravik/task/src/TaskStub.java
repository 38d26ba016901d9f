/*
 * Declares an empty final class with no fields or methods, so it carries no state or behaviour.
 */
package com.galsario.braravik.task.src;

public final class TaskStub {
}
