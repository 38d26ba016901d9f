/*
 * Empty final class with no fields, methods or declared constructor.
 */
package com.galsario.remote.session;

public final class SessionPlaceholderS {
}
