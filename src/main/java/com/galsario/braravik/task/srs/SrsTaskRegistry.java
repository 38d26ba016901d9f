/*
 * Declares only an empty final class, with no fields or methods.
 */
package com.galsario.braravik.task.srs;

public final class SrsTaskRegistry {
}
