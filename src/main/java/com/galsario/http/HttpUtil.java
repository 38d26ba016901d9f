/*
 * Non-instantiable class with no members besides its private constructor.
 */
package com.galsario.http;

public final class HttpUtil {

    private HttpUtil() {
    }
}
