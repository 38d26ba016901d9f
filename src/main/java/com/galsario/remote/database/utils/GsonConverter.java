/*
 * Converts a ServerInfo bean to and from a RegionEntity row, storing the nested ApiUrls object as
 * a JSON string with Gson and parsing it back on read.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.galsario.remote.database.ServerInfo;
import com.galsario.remote.database.room.RegionEntity;

public class GsonConverter implements RoomConverter<ServerInfo, RegionEntity> {
    @Override
    public ServerInfo fromRoom(@Nullable RegionEntity room) {
        if (room == null) return null;

        // Creates a fresh Gson on each call. A null json column gives null ApiUrls, because
        // Gson.fromJson returns null for null input.
        return new ServerInfo(room.userId, room.version, room.code, room.name, new Gson().fromJson(room.json, ServerInfo.ApiUrls.class));
    }

    @Override
    public RegionEntity toRoom(@Nullable ServerInfo bean) {
        if (bean == null) return null;

        // The argument order differs from the read side: this constructor takes region and name
        // before version, while the bean constructor takes version before code and name.
        return new RegionEntity(bean.userId, bean.region, bean.name, bean.version, new Gson().toJson(bean.apis));
    }
}
