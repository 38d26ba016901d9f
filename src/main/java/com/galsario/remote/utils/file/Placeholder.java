/*
 * Declares an empty final class with no members.
 */
package com.galsario.remote.utils.file;

public final class Placeholder {

}
