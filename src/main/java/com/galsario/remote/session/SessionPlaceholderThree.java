/*
 * Declares an empty final class, with no members or behavior.
 */
package com.galsario.remote.session;

public final class SessionPlaceholderThree {
}
