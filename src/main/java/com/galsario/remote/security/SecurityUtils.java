/*
 * Declares a final class with no members.
 */
package com.galsario.remote.security;

public final class SecurityUtils {

}
