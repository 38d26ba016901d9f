/*
 * Plain set of two authentication mode constants with no attached behaviour.
 */
package com.galsario.remote.utils;

/**
 * Authentication type
 */
public enum StKeyManager$AUTH_TYPE_ENUM {
    BASIC_AUTH,
    HELLO_AUTH
}
