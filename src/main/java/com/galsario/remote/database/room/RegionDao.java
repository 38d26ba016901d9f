/*
 * Declares Room queries on t_region: inserts, replaces and deletes of RegionEntity rows, plus
 * reads of all rows or of one user's rows, both as blocking calls and as LiveData.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Dao;
import androidx.room.Delete;

import java.util.List;

@Dao
public interface RegionDao {
    /**
     * onConflict 1 is REPLACE, so a row with an existing primary key is overwritten.
     */
    @Insert(onConflict = 1)
    void replaceRegion(@NonNull RegionEntity regionEntity);

    @Insert
    void insertAll(List<RegionEntity> regionEntityList);

    @Insert
    void insertRegion(@NonNull RegionEntity regionEntity);

    @Delete
    void deleteRegion(@NonNull RegionEntity regionEntity);

    @Query("SELECT * FROM t_region")
    List<RegionEntity> findAll();

    @Query("SELECT * FROM t_region")
    LiveData<List<RegionEntity>> getAll();

    @Query("SELECT * FROM t_region WHERE userId = :userId")
    List<RegionEntity> findByUserId(@NonNull String userId);

    /**
     * When a user has several regions, LIMIT 1 picks whichever row comes first; the LiveData holds
     * null when the user has none.
     */
    @Query("SELECT * FROM t_region WHERE userId = :userId LIMIT 1")
    LiveData<RegionEntity> find(@NonNull String userId);

    @Query("SELECT * FROM t_region WHERE userId = :userId")
    LiveData<List<RegionEntity>> observeByUserId(@NonNull String userId);

    @Query("SELECT * FROM t_region WHERE userId = :userId LIMIT 1")
    RegionEntity findFirstByUserId(@NonNull String userId);

    @Query("DELETE FROM t_region WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    /**
     * Removes every region of every user.
     */
    @Query("DELETE FROM t_region")
    void delete();
}
