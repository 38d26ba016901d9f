/*
 * Carries a feature time record between FeatureTimeRecord and FeatureEntity. User id, feature,
 * kind, time left and update time are copied in the same constructor order both ways, and null
 * returns null.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.remote.database.FeatureTimeRecord;
import com.galsario.remote.database.room.FeatureEntity;

public class ServerConverter implements RoomConverter<FeatureTimeRecord, FeatureEntity> {
    @Override
    public FeatureTimeRecord fromRoom(@Nullable FeatureEntity room) {
        if (room == null) return null;

        return new FeatureTimeRecord(room.userId, room.feature,
                room.kind, room.timeLeft, room.updateTime);
    }

    @Override
    public FeatureEntity toRoom(@Nullable FeatureTimeRecord bean) {
        if (bean == null) return null;

        return new FeatureEntity(bean.userId, bean.feature,
                bean.kind, bean.timeLeft, bean.updateTime);
    }
}
