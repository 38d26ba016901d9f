/*
 * Declares an empty final class holding no fields or methods.
 */
package com.galsario.remote.update;

public final class UpdateStub {
}
