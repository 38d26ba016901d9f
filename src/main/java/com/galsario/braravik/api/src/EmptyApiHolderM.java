/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.galsario.braravik.api.src;

public final class EmptyApiHolderM {
}
