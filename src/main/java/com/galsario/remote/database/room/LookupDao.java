/*
 * Room data-access interface for t_lookup, for which Room supplies the implementation from the
 * annotations. It inserts, replaces, updates and deletes Lookup rows. It reads rows either once,
 * as direct return values, or as LiveData that re-queries when the table changes.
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
public interface LookupDao {
    /**
     * Room's default conflict strategy is ABORT, so inserting an existing userId fails here;
     * insertReplace overwrites that row instead.
     */
    @Insert
    void insert(@NonNull Lookup lookup);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertReplace(@NonNull Lookup lookup);

    @Update
    void update(@NonNull Lookup lookup);

    /**
     * userId is the primary key, so at most one row can match; LIMIT 1 only fits the single-object
     * return, and with no match the value is null.
     */
    @Query("SELECT * FROM t_lookup WHERE userId = :userId LIMIT 1")
    LiveData<Lookup> find(@NonNull String userId);

    @Query("SELECT * FROM t_lookup WHERE userId = :userId LIMIT 1")
    Lookup getOneByUserId(@NonNull String userId);

    @Query("SELECT * FROM " + Lookup.TABLE_NAME)
    LiveData<List<Lookup>> getAll();

    @Query("SELECT * FROM " + Lookup.TABLE_NAME + " WHERE userId = :userId")
    List<Lookup> getByUserId(@NonNull String userId);

    @Query("SELECT * FROM " + Lookup.TABLE_NAME + " WHERE userId = :userId")
    LiveData<List<Lookup>> observeByUserId(@NonNull String userId);

    @Query("SELECT * FROM " + Lookup.TABLE_NAME)
    List<Lookup> loadAll();

    /**
     * Without a WHERE clause this empties the whole table; deleteByUserId removes at most one row.
     */
    @Query("DELETE FROM " + Lookup.TABLE_NAME)
    void delete();

    @Query("DELETE FROM " + Lookup.TABLE_NAME + " WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    @Insert
    void insertAll(List<Lookup> lookups);
}
