/*
 * Declares a final helper class that has no members.
 */
package com.galsario.remote.xpad.editor;

final public class EditorHelper {
}
