/*
 * Room access interface for the t_feature table, whose rows are keyed by the pair of userId and
 * feature. It offers blocking reads and LiveData reads that refresh when the table changes. It
 * also offers update, replace-insert, and delete by entity, by key pair, by user or for the whole
 * table.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface FeatureDao {

    @Query("SELECT * FROM t_feature")
    List<FeatureEntity> getAllFeatures();

    /**
     * LIMIT 1 on the full key yields that one row, or null when no row matches.
     */
    @Query("SELECT * FROM t_feature WHERE userId = :userId AND feature = :feature LIMIT 1")
    FeatureEntity getByUserIdAndFeature(@NonNull String userId, @NonNull String feature);

    @Query("SELECT * FROM t_feature WHERE userId = :userId AND feature = :feature LIMIT 1")
    LiveData<FeatureEntity> observeByUserIdAndFeature(@NonNull String userId, @NonNull String feature);

    @Query("SELECT * FROM t_feature")
    LiveData<List<FeatureEntity>> getAll();

    /**
     * Finds the row by its primary key, so an entity with no stored row changes nothing.
     */
    @Update
    void updateFeature(@NonNull FeatureEntity feature);

    /**
     * REPLACE overwrites the row with the same userId and feature instead of failing on the key
     * conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplaceFeature(@NonNull FeatureEntity feature);

    @Delete
    void deleteFeature(@NonNull FeatureEntity feature);

    @Query("DELETE FROM t_feature WHERE userId = :userId AND feature = :feature")
    void deleteByUserIdAndFeature(@NonNull String userId, @NonNull String feature);

    @Query("DELETE FROM t_feature")
    void delete();

    @Query("SELECT * FROM t_feature WHERE userId = :userId")
    LiveData<List<FeatureEntity>> observeByUserId(@NonNull String userId);

    @Query("SELECT * FROM t_feature WHERE userId = :userId")
    List<FeatureEntity> getByUserId(@NonNull String userId);

    @Query("DELETE FROM t_feature WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    @Delete
    void deleteFeatures(List<FeatureEntity> featureEntityList);

}
