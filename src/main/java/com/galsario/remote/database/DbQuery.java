/*
 * Marker interface with no members, implemented by query types such as BaseQuery.
 */
package com.galsario.remote.database;

public interface DbQuery {
}
