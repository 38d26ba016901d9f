/*
 * Declares Room queries and writes for t_server_mac, keyed either by userId alone or by the userId
 * and uuid pair that forms the primary key. The list queries return every matching row, and the
 * LIMIT 1 lookups return null when nothing matches. The LiveData variants rerun whenever the table
 * changes.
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
public interface ServerMacDao {
    @Query("SELECT * FROM " + ServerMac.TABLE_NAME + " WHERE userId = :userId")
    LiveData<List<ServerMac>> observeByUserId(@NonNull String userId);

    @Query("SELECT * FROM " + ServerMac.TABLE_NAME + " WHERE userId = :userId")
    List<ServerMac> findAllByUserId(@NonNull String userId);

    @Query("SELECT * FROM "+ServerMac.TABLE_NAME)
    List<ServerMac> findAll();

    @Query("SELECT * FROM " + ServerMac.TABLE_NAME + " WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    ServerMac findByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);

    @Query("SELECT * FROM " + ServerMac.TABLE_NAME + " WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    LiveData<ServerMac> observeByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);

    @Query("SELECT * FROM "+ServerMac.TABLE_NAME)
    LiveData<List<ServerMac>> getAll();

    @Query("DELETE FROM "+ServerMac.TABLE_NAME+" WHERE userId = :userId AND uuid = :uuid")
    void deleteByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);

    @Query("DELETE FROM " + ServerMac.TABLE_NAME + " WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    @Query("DELETE FROM " + ServerMac.TABLE_NAME)
    void delete();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(@NonNull ServerMac serverMac);

    /**
     * No conflict strategy is given, so Room's default of abort applies and inserting an existing
     * userId and uuid pair throws. insertOrReplace overwrites instead.
     */
    @Insert
    void insert(@NonNull ServerMac serverMac);

    @Insert
    void insertAll(List<ServerMac> users);

    /**
     * Matches on the primary key, so an entity with no stored row changes nothing.
     */
    @Update
    void update(@NonNull ServerMac serverMac);
}
