/*
 * Declares an empty final class with no members or behavior.
 */
package com.galsario.file.adapters;

public final class AdapterPlaceholder {
}
