/*
 * Declares an empty final class with no members.
 */
package com.galsario.braravik.task;

public final class LoginTaskMarker {}
