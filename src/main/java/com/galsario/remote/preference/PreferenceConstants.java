/*
 * Final class with no members, so it holds no constants.
 */
package com.galsario.remote.preference;

public final class PreferenceConstants {
}
