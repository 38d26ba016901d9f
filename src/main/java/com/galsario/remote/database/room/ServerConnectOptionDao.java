/*
 * Room data-access interface for t_server_connect_option, covering reads that return a result once
 * or observe it as LiveData, inserts, replaces and deletes by row, by user or by user and uuid
 * pair. Since userId and uuid form the primary key, each pair has at most one row.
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
public interface ServerConnectOptionDao {
    @Query("DELETE FROM t_server_connect_option")
    void delete();

    @Query("SELECT * FROM t_server_connect_option")
    List<ServerConnectOption> findAll();

    @Query("SELECT * FROM t_server_connect_option")
    LiveData<List<ServerConnectOption>> getAll();

    /**
     * The query returns null when the pair has no row; LIMIT 1 never cuts anything off, because
     * the key allows only one match.
     */
    @Query("SELECT * FROM t_server_connect_option WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    ServerConnectOption findByUserIdAndUuid(@NonNull final String userId, @NonNull final String uuid);

    @Query("SELECT * FROM t_server_connect_option WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    LiveData<ServerConnectOption> observeByUserIdAndUuid(@NonNull final String userId, @NonNull final String uuid);

    @Query("SELECT * FROM t_server_connect_option WHERE userId = :userId")
    List<ServerConnectOption> findByUserId(@NonNull final String userId);

    @Query("SELECT * FROM t_server_connect_option WHERE userId = :userId")
    LiveData<List<ServerConnectOption>> observeByUserId(@NonNull final String userId);

    /**
     * Uses Room's default ABORT strategy, so inserting a pair that already exists throws; use
     * replace to overwrite it.
     */
    @Insert
    void insert(@NonNull final ServerConnectOption record);

    /**
     * Overwrites any existing row with the same userId and uuid, and inserts one when none exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void replace(@NonNull final ServerConnectOption record);

    /**
     * Finds the row to delete by the record's primary key, userId and uuid, not by its other
     * fields.
     */
    @Delete
    void deleteRecord(@NonNull final ServerConnectOption record);

    /**
     * Also uses ABORT, so a pair that already exists, or one repeated in the list, makes the call
     * throw.
     */
    @Insert
    void insertAll(final List<ServerConnectOption> records);

    @Query("DELETE FROM t_server_connect_option WHERE userId = :userId AND uuid = :uuid")
    void deleteByUserIdAndUuid(@NonNull final String userId, @NonNull final String uuid);

    @Query("DELETE FROM t_server_connect_option WHERE userId = :userId")
    void deleteByUserId(@NonNull final String userId);
}
