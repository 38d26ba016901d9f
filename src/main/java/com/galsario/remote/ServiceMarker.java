/*
 * Empty marker interface; it declares no methods.
 */
package com.galsario.remote;

public interface ServiceMarker {
}
