/*
 * Holds no members: it is a final class with an empty body.
 */
package com.galsario.remote.xpad;

public final class XPadConstants {
}
