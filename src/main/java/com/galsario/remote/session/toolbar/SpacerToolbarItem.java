/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsario.remote.session.toolbar;

public final class SpacerToolbarItem {
}
