/*
 * Declares an empty final class with no fields, methods or declared constructor.
 */
package com.galsario.terminal;

public final class TerminalHolderA {
}
