/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.galsario.remote.session.toolbar;

public final class ToolbarNamespace {
}
