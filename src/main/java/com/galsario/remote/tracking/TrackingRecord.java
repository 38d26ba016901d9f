/*
 * Declares the validate and toString pair that each tracking record provides.
 */
package com.galsario.remote.tracking;

public interface TrackingRecord extends ValidatableEntry {
    boolean validate() throws IllegalArgumentException;

    @Override
    String toString();
}
