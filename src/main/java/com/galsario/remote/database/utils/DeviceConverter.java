/*
 * Maps a ConnectOptionRecord to and from its ServerConnectOption Room row, carrying user id, uuid,
 * resolution, ppLegacy and quic; null maps to null.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.remote.database.ConnectOptionRecord;
import com.galsario.remote.database.room.ServerConnectOption;

public class DeviceConverter implements RoomConverter<ConnectOptionRecord, ServerConnectOption> {
    @Override
    public ConnectOptionRecord fromRoom(@Nullable ServerConnectOption room) {
        if (room == null) return null;

        return new ConnectOptionRecord(room.userId, room.uuid, room.resolution, room.ppLegacy, room.quic);
    }

    @Override
    public ServerConnectOption toRoom(@Nullable ConnectOptionRecord bean) {
        if (bean == null) return null;

        // On the way to Room the three option values are read through the record's getters,
        // whereas fromRoom takes the entity's public fields as they are.
        return new ServerConnectOption(bean.userId, bean.uuid,
                bean.getResolution(), bean.getPpLegacy(), bean.getQuic());
    }
}
