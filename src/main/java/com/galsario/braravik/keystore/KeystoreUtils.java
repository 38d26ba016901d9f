/*
 * Declares a final class with no members, so it adds no behavior.
 */
package com.galsario.braravik.keystore;

public final class KeystoreUtils {
}
