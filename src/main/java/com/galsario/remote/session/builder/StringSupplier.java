/*
 * Yields a string on demand; ConditionalText returns either its text or empty.
 */
package com.galsario.remote.session.builder;

public interface StringSupplier {
    String get();
}
