/*
 * Final class with no members and the default public constructor.
 */
package com.galsario.http.base;

public final class BaseConstants {
}
