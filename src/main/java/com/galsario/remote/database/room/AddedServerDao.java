/*
 * Room access to t_added_server, which stores a host and port saved under a user id. Each read
 * comes as a plain call that runs once on the calling thread and a LiveData twin that reruns and
 * emits again when the table changes.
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
public interface AddedServerDao {
    @Query("SELECT * FROM t_added_server WHERE userId = :userId")
    LiveData<List<AddedServerEntity>> observeByUserId(@NonNull String userId);

    @Query("SELECT * FROM t_added_server WHERE userId = :userId")
    List<AddedServerEntity> getByUserId(@NonNull String userId);

    /**
     * The primary key is (userId, host, port), so at most one row can match; Room returns null
     * when none does.
     */
    @Query("SELECT * FROM t_added_server WHERE userId = :userId AND host = :host AND port = :port LIMIT 1")
    AddedServerEntity getByUserHostPort(@NonNull String userId, @NonNull String host, int port);

    @Query("SELECT * FROM t_added_server WHERE userId = :userId AND host = :host AND port = :port LIMIT 1")
    LiveData<AddedServerEntity> observeByUserHostPort(@NonNull String userId, @NonNull String host, int port);

    @Query("SELECT * FROM t_added_server")
    List<AddedServerEntity> listAll();

    @Query("SELECT * FROM t_added_server")
    LiveData<List<AddedServerEntity>> getAll();

    /**
     * This insert and insertOrAbort both use Room's default ABORT strategy, so they behave the
     * same: inserting an existing key throws instead of overwriting.
     */
    @Insert
    void insert(@NonNull AddedServerEntity entity);

    @Insert
    void insertOrAbort(@NonNull AddedServerEntity entity);

    /**
     * Room matches the row to delete by its primary key alone.
     */
    @Delete
    void deleteEntry(@NonNull AddedServerEntity entity);

    @Insert
    void insertAll(List<AddedServerEntity> entities);

    @Query("DELETE FROM t_added_server WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    /**
     * Clears the rows of every user, not just one.
     */
    @Query("DELETE FROM t_added_server")
    void delete();
}
