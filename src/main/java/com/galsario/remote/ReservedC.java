/*
 * Empty final class with no fields or methods; it cannot be subclassed.
 */
package com.galsario.remote;

public final class ReservedC {

}
