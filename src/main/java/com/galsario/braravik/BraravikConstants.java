/*
 * Declares the final class BraravikConstants, which has no fields or methods.
 */
package com.galsario.braravik;

public final class BraravikConstants {
}
