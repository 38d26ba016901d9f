/*
 * Room access to t_server_usb, which keeps a list of USB entries per user and server uuid. Each
 * read comes as a one-shot call and a LiveData twin that re-emits on table changes. Writes can
 * replace or abort on a duplicate key, and deletes work on one server, one user, or the whole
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
public interface UsbDao {
    @Query("SELECT * FROM t_server_usb WHERE userId = :userId")
    LiveData<List<UsbEntity>> observeByUserId(@NonNull String userId);

    @Query("SELECT * FROM t_server_usb WHERE userId = :userId")
    List<UsbEntity> getByUserId(@NonNull String userId);

    /**
     * The key is (userId, uuid), so at most one row matches; Room returns null when none does.
     */
    @Query("SELECT * FROM t_server_usb WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    UsbEntity getByUserAndUuid(@NonNull String userId, @NonNull String uuid);

    @Query("SELECT * FROM t_server_usb WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    LiveData<UsbEntity> observeByUserAndUuid(@NonNull String userId, @NonNull String uuid);

    /**
     * The value 1 is Room's REPLACE strategy. Saving a new list for an existing (userId, uuid)
     * overwrites the old list in one call.
     */
    @Insert(onConflict = 1)
    void insertOrReplace(@NonNull UsbEntity entity);

    @Query("SELECT * FROM t_server_usb")
    List<UsbEntity> listAll();

    @Query("SELECT * FROM t_server_usb")
    LiveData<List<UsbEntity>> getAll();

    /**
     * Uses the default ABORT strategy, so an existing key throws here rather than being replaced.
     */
    @Insert
    void insert(@NonNull UsbEntity entity);

    @Delete
    void deleteEntry(@NonNull UsbEntity entity);

    @Insert
    void insertAll(List<UsbEntity> entities);

    /**
     * Removes the single row for one server, leaving the user's other servers intact.
     */
    @Query("DELETE FROM t_server_usb WHERE userId = :userId AND uuid = :uuid")
    void deleteByUserAndUuid(@NonNull String userId, @NonNull String uuid);

    @Query("DELETE FROM t_server_usb WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    /**
     * Removes every user's rows.
     */
    @Query("DELETE FROM t_server_usb")
    void delete();
}
