package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.N_2;
import androidx.room.g0_2;
import androidx.room.n_2;
import androidx.room.s_2;

import java.util.List;

/**
 * Every query names t_region literally, so renaming the table means updating each string.
 */
@n_2
public interface RegionDao {
    @N_2(onConflict = 1)
    void replaceRegion(@NonNull RegionEntity regionEntity);

    @s_2
    void insertAll(List<RegionEntity> regionEntityList);

    @s_2
    void insertRegion(@NonNull RegionEntity regionEntity);

    @androidx.room.g1_2
    void deleteRegion(@NonNull RegionEntity regionEntity);

    @g0_2("SELECT * FROM t_region")
    List<RegionEntity> findAll();

    @g0_2("SELECT * FROM t_region")
    LiveData<List<RegionEntity>> getAll();

    @g0_2("SELECT * FROM t_region WHERE userId = :userId")
    List<RegionEntity> findByUserId(@NonNull String userId);

    /**
     * There is no ORDER BY, so when several rows share the userId, LIMIT 1 returns whichever one
     * SQLite yields first.
     */
    @g0_2("SELECT * FROM t_region WHERE userId = :userId LIMIT 1")
    LiveData<RegionEntity> find(@NonNull String userId);

    @g0_2("SELECT * FROM t_region WHERE userId = :userId")
    LiveData<List<RegionEntity>> observeByUserId(@NonNull String userId);

    @g0_2("SELECT * FROM t_region WHERE userId = :userId LIMIT 1")
    RegionEntity findFirstByUserId(@NonNull String userId);

    @g0_2("DELETE FROM t_region WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    /**
     * There is no WHERE clause, so this removes regions for all users.
     */
    @g0_2("DELETE FROM t_region")
    void delete();
}
