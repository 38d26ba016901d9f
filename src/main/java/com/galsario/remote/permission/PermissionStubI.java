/*
 * Declares a final class with no declared members.
 */
package com.galsario.remote.permission;

public final class PermissionStubI {
}
