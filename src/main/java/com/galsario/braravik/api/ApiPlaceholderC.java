package com.galsario.braravik.api;

/**
 * Declares no fields or methods and cannot be subclassed.
 */
public final class ApiPlaceholderC {
}
