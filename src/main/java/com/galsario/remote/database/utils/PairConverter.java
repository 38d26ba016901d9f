/*
 * Maps a HostRecord to and from an AddedServerEntity row holding user id, host and port. Both
 * constructors take the three values in the same order, and null in either direction returns null.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.remote.database.HostRecord;
import com.galsario.remote.database.room.AddedServerEntity;

public class PairConverter implements RoomConverter<HostRecord, AddedServerEntity> {
    @Override
    public HostRecord fromRoom(@Nullable AddedServerEntity room) {
        if (room == null) return null;

        return new HostRecord(room.userId, room.host, room.port);
    }

    @Override
    public AddedServerEntity toRoom(@Nullable HostRecord bean) {
        if (bean == null) return null;

        return new AddedServerEntity(bean.userId, bean.host, bean.port);
    }
}
