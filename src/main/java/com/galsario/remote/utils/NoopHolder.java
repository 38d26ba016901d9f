/*
 * A final class with only a public no-argument constructor, holding nothing.
 */
package com.galsario.remote.utils;

public final class NoopHolder {
    public NoopHolder() {
    }
}
