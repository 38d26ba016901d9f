/*
 * Maps a MacRecord to and from a ServerMac row of user id, uuid and MAC value, returning null for
 * null input.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.remote.database.MacRecord;
import com.galsario.remote.database.room.ServerMac;

public class StatsConverter implements RoomConverter<MacRecord, ServerMac> {
    @Override
    public MacRecord fromRoom(@Nullable ServerMac room) {
        if (room == null) return null;

        return new MacRecord(room.userId, room.uuid, room.mac);
    }

    @Override
    public ServerMac toRoom(@Nullable MacRecord bean) {
        if (bean == null) return null;

        return new ServerMac(bean.userId, bean.uuid, bean.mac);
    }
}
