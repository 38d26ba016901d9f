/*
 * Offers one static method that takes nothing and does nothing.
 */
package com.galsario.recorder;

public final class Stubs {

    public static void noop() {
    }
}
