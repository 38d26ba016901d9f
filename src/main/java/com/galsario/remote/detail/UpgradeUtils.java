/*
 * Declares an empty final class in the detail package, with no members.
 */
package com.galsario.remote.detail;

public final class UpgradeUtils {
}
