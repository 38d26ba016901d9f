/*
 * Converts a RegionRecord to and from its AssociateRegionEntity row; null maps to null.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.remote.database.RegionRecord;
import com.galsario.remote.database.room.AssociateRegionEntity;

public class ProfileConverter implements RoomConverter<RegionRecord, AssociateRegionEntity> {
    @Override
    public RegionRecord fromRoom(@Nullable AssociateRegionEntity room) {
        if (room == null) return null;

        return new RegionRecord(room.userId, room.code, room.name);
    }

    @Override
    public AssociateRegionEntity toRoom(@Nullable RegionRecord bean) {
        if (bean == null) return null;

        // The bean's region field fills the entity's code column. fromRoom passes that code back
        // into the same constructor slot, so region and code are one value under two names.
        return new AssociateRegionEntity(bean.userId, bean.region, bean.name);
    }
}
