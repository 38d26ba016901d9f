package com.galsario.braravik.auth;

/**
 * A final class with no members; it provides no behavior.
 */
public final class AuthUtils {
}
