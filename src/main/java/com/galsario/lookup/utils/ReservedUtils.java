/*
 * Empty final class that declares no members and carries no behavior.
 */
package com.galsario.lookup.utils;

public final class ReservedUtils {}
