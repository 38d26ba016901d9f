/*
 * Holds two string keys; fields in an annotation type are implicitly public, static and final.
 */
package com.galsario.remote.login;

public @interface LoginKeys {

    String EMPTY_EMAIL_TEXT = "EMPTY_EMAIL_TEXT";
    String AUTO_SIGNIN = "AUTO_SIGNIN";
}
