/*
 * Room access to t_associate_region, which holds region codes and names linked to a user. Each
 * read comes as a one-shot call and a LiveData twin that re-emits when the table changes. Writes
 * can replace or abort on a duplicate key, and deletes work by entity, by user, or on the whole
 * table.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import androidx.room.Delete;

import java.util.List;

@Dao
public interface AssociateRegionDao {
    @Query("SELECT * FROM t_associate_region WHERE userId = :userId")
    LiveData<List<AssociateRegionEntity>> observeByUserId(@NonNull String userId);

    @Query("SELECT * FROM t_associate_region WHERE userId = :userId")
    List<AssociateRegionEntity> getByUserId(@NonNull String userId);

    /**
     * The key is (userId, code), so at most one row matches; Room returns null when none does.
     */
    @Query("SELECT * FROM t_associate_region WHERE userId = :userId AND code = :code LIMIT 1")
    AssociateRegionEntity getByUserAndCode(@NonNull String userId, @NonNull String code);

    @Query("SELECT * FROM t_associate_region WHERE userId = :userId AND code = :code LIMIT 1")
    LiveData<AssociateRegionEntity> observeByUserAndCode(@NonNull String userId, @NonNull String code);

    /**
     * The value 1 is Room's REPLACE strategy. Saving ("u1", "A", "New") over an existing ("u1",
     * "A", "Old") swaps in the new name instead of failing.
     */
    @Insert(onConflict = 1)
    void insertOrReplace(@NonNull AssociateRegionEntity entity);

    @Query("SELECT * FROM t_associate_region")
    List<AssociateRegionEntity> listAll();

    @Query("SELECT * FROM t_associate_region")
    LiveData<List<AssociateRegionEntity>> getAll();

    /**
     * Uses the default ABORT strategy, so an existing (userId, code) throws here, unlike
     * insertOrReplace.
     */
    @Insert
    void insert(@NonNull AssociateRegionEntity entity);

    @Delete
    void deleteEntry(@NonNull AssociateRegionEntity entity);

    @Insert
    void insertAll(List<AssociateRegionEntity> entities);

    @Query("DELETE FROM t_associate_region WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    /**
     * Removes every user's rows.
     */
    @Query("DELETE FROM t_associate_region")
    void delete();
}
