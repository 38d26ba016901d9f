/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsario.usb;

public final class UsbUtils {
}
