/*
 * An empty final class that declares no members and cannot be subclassed.
 */
package com.galsario.remote.utils;

public final class Constants {
}
