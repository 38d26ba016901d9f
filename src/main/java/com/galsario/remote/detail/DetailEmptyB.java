/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.galsario.remote.detail;

public final class DetailEmptyB {
}
