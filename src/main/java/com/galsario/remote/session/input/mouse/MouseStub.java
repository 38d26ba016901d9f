/*
 * Declares an empty public class with no fields or methods.
 */
package com.galsario.remote.session.input.mouse;

public class MouseStub {
}
