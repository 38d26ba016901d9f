/*
 * Abstract token base whose subclasses report one of the two integer type codes, access or
 * refresh, through getType.
 */
package com.galsario.braravik.auth;

public abstract class AuthToken {
    public static final int TYPE_ACCESS  = 1;
    public static final int TYPE_REFRESH = 2;

    public AuthToken() {
    }

    public abstract int getType();
}
