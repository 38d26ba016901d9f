package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

/**
 * Lookups and deletes by key match userId, uuid and sessionType together. On a key clash, REPLACE
 * removes the old row and writes every column of the new object, so fields left unset are stored
 * as their defaults. delete, deleteAll and update match by primary key only and ignore rows that
 * do not exist; update never inserts. Recent lists come newest startTimestamp first. getByKey
 * returns null, and observeByKey emits null, when no row matches.
 */
@Dao
public interface ServerRecentDao {

    /**
     * Inserts the server into the table recent.
     * </p>
     * Conflict action: {@link androidx.room.OnConflictStrategy#REPLACE}
     *
     * @see ServerRecent#userId
     * @see ServerRecent#uuid
     * @see ServerRecent#sessionType
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(@NonNull ServerRecent server);

    /**
     * Deletes the recent from the table recent.
     *
     * @see ServerRecent#userId
     * @see ServerRecent#uuid
     * @see ServerRecent#sessionType
     */
    @Delete
    void delete(@NonNull ServerRecent server);

    /**
     * Delete a list of the recent from the table recent
     */
    @Delete
    void deleteAll(@NonNull List<ServerRecent> servers);

    /**
     * Updates the recent if is it exists and has the same primary key which is
     * define by {@Entity} from the table recent.
     *
     * @see ServerRecent#userId
     * @see ServerRecent#uuid
     * @see ServerRecent#sessionType
     */
    @Update
    void update(@NonNull ServerRecent server);

    /**
     * Delete the records of the recent which match userId.
     */
    @Query("DELETE FROM " + ServerRecent.TABLE_NAME + " WHERE userId = :userId")
    void deleteAllByUser(@NonNull String userId);

    /**
     * Delete a record of the recent which matches the key {userId,uuid,sessionType}.
     */
    @Query("DELETE FROM " + ServerRecent.TABLE_NAME + " WHERE userId = :userId AND uuid = :uuid AND sessionType = :sessionType")
    void deleteByKey(@NonNull String userId, @NonNull String uuid, int sessionType);

    /**
     * Returns a list of the table recent.
     */
    @Query("SELECT * FROM " + ServerRecent.TABLE_NAME + " WHERE userId = :userId ORDER BY startTimestamp DESC")
    List<ServerRecent> getAllByUser(@NonNull String userId);

    /**
     * Returns a list of the table recent as LiveData.
     */
    @Query("SELECT * FROM " + ServerRecent.TABLE_NAME + " WHERE userId = :userId ORDER BY startTimestamp DESC")
    LiveData<List<ServerRecent>> observeAllByUser(@NonNull String userId);

    /**
     * Returns a single record of the recent which matches the key {userId,uuid,sessionType} as LiveData.
     */
    @Query("SELECT * FROM " + ServerRecent.TABLE_NAME + " WHERE userId = :userId AND uuid = :uuid AND sessionType = :sessionType LIMIT 1 ")
    LiveData<ServerRecent> observeByKey(@NonNull String userId, @NonNull String uuid, int sessionType);

    /**
     * Returns the recent which is responsible for the record of the recent which matching the
     * given key {userId,uuid,sessionType}.
     *
     * @see ServerRecent#userId
     * @see ServerRecent#uuid
     * @see ServerRecent#sessionType
     */
    @Query("SELECT * FROM " + ServerRecent.TABLE_NAME + " WHERE userId = :userId AND uuid = :uuid AND sessionType = :sessionType LIMIT 1")
    ServerRecent getByKey(@NonNull String userId, @NonNull String uuid, int sessionType);

    /**
     * Upsert operation
     */
    @Transaction
    default void upsertServer(@NonNull ServerRecent server) {
        ServerRecentTransactions.updateServer(this, server);
    }
}
