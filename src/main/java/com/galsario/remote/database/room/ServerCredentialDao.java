/*
 * Declares Room operations on t_server_credential. Blocking reads return a row, a list or null,
 * LiveData reads re-run after writes to the table, and deletes work per user, per userId and uuid
 * pair, or on the whole table. Filtering on both userId and uuid targets at most one row, because
 * that pair is the entity's primary key.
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
public interface ServerCredentialDao {

    @Delete
    void insertCredential(@NonNull ServerCredential credential);

    /**
     * Uses the default conflict strategy, which aborts on a duplicate userId and uuid pair, so a
     * list containing an already stored key fails.
     */
    @Insert
    void insertCredentials(@NonNull List<ServerCredential> credential);

    @Insert(onConflict = 1)
    void insertOrReplaceCredential(@NonNull ServerCredential credential);

    /**
     * Finds the stored row by primary key; if no row has that key, nothing changes.
     */
    @Update
    void updateCredential(@NonNull ServerCredential credential);

    @Query("DELETE FROM t_server_credential")
    void delete();

    @Query("SELECT * FROM t_server_credential")
    List<ServerCredential> getAllCredentials();

    /**
     * Returns null when no row matches the pair.
     */
    @Query("SELECT * FROM t_server_credential WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    ServerCredential getCredential(@NonNull String userId, @NonNull String uuid);

    @Query("SELECT * FROM t_server_credential WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    LiveData<ServerCredential> observeCredential(@NonNull String userId, @NonNull String uuid);

    @Query("SELECT * FROM t_server_credential")
    LiveData<List<ServerCredential>> getAll();

    @Query("DELETE FROM t_server_credential WHERE userId = :userId AND uuid = :uuid")
    void deleteCredential(@NonNull String userId, @NonNull String uuid);

    @Query("SELECT * FROM t_server_credential WHERE userId = :userId")
    LiveData<List<ServerCredential>> observeCredentialsByUserId(@NonNull String userId);

    @Query("DELETE FROM t_server_credential WHERE userId = :userId")
    void deleteCredentialsByUserId(@NonNull String userId);

    @Query("SELECT * FROM t_server_credential WHERE userId = :userId")
    List<ServerCredential> getCredentialsByUserId(@NonNull String userId);

}
