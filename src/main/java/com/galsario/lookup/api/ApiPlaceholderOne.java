/*
 * Empty final class with no members or behaviour.
 */
package com.galsario.lookup.api;

public final class ApiPlaceholderOne {
}
