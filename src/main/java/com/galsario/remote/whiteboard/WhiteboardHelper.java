/*
 * Declares WhiteboardHelper, a final class with no fields or methods.
 */
package com.galsario.remote.whiteboard;

public final class WhiteboardHelper {
}
