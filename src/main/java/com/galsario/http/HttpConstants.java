/*
 * Declares no members; final, so it cannot be subclassed.
 */
package com.galsario.http;

public final class HttpConstants {
}
