package com.galsario.remote.tracking;

public interface ValidatableEntry {
    /**
     * Validate the object data fit the requirement
     * @return true if valid
     * @throws IllegalArgumentException if a required value is missing
     */
    boolean validate() throws IllegalArgumentException;

    /**
     * Redeclared to list it in the contract; Object already supplies one.
     */
    String toString();
}
