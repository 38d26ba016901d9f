/*
 * Declares an empty final class that has no members of its own.
 */
package com.galsario.braravik.api.srs;

public final class SrsReserved5 {
}
