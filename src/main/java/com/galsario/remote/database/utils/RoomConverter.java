/*
 * Declares a two-way mapping between a bean type T and a Room row type R. Both methods accept a
 * null argument.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

public interface RoomConverter<T, R> {
    T fromRoom(@Nullable R r);

    R toRoom(@Nullable T t);
}
