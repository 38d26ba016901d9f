/*
 * Marker interface with no members, implemented by record types such as Credential and User.
 */
package com.galsario.remote.database;

public interface DbRecord {}
