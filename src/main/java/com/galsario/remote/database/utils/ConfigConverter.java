/*
 * Copies a ServerInfoRecord to and from its Room Lookup row, carrying user id, version, infraGen
 * and fqdn in the same constructor order both ways; null maps to null.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.remote.database.ServerInfoRecord;
import com.galsario.remote.database.room.Lookup;

public class ConfigConverter implements RoomConverter<ServerInfoRecord, Lookup> {
    @Override
    public ServerInfoRecord fromRoom(@Nullable Lookup room) {
        if (room == null) return null;

        return new ServerInfoRecord(room.userId, room.version, room.infraGen, room.fqdn);
    }

    @Override
    public Lookup toRoom(@Nullable ServerInfoRecord bean) {
        if (bean == null) return null;

        return new Lookup(bean.userId, bean.version, bean.infraGen, bean.fqdn);
    }
}
