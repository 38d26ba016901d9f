/*
 * Defines three int constants for sign-in methods, plus a Type annotation kept only in source.
 */
package com.galsario.braravik.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BraravikAuthMethod {
    int AUTH_ID_PWD = 1;
    int AUTH_SSO = 2;
    int AUTH_AD_LDAP = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
    }
}
