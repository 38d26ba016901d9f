/*
 * Room data-access interface for t_ssh_server_credential, giving one-off and LiveData reads
 * filtered by user, by user and uuid, or also by host, plus deletes, an update and a replace. The
 * filtered queries have no LIMIT, so a user and uuid pair can give back several credentials.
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
public interface SshServerCredentialDao {
  @Query("SELECT * FROM t_ssh_server_credential")
  LiveData<List<SshServerCredential>> getAll();

  @Query("SELECT * FROM t_ssh_server_credential")
  List<SshServerCredential> findAll();

  /**
   * Returns every credential stored for the pair, or an empty list when there are none.
   */
  @Query("SELECT * FROM t_ssh_server_credential WHERE userId = :userId AND uuid = :uuid")
  List<SshServerCredential> findByUserIdAndUuid(@NonNull final String userId, @NonNull final String uuid);

  @Query("SELECT * FROM t_ssh_server_credential WHERE userId = :userId")
  List<SshServerCredential> findByUserId(@NonNull final String userId);

  @Query("SELECT * FROM t_ssh_server_credential WHERE userId = :userId")
  LiveData<List<SshServerCredential>> observeByUserId(@NonNull final String userId);

  /**
   * The host argument is compared with the osDomain column; the LiveData holds null when no row
   * matches and the first row when several do.
   */
  @Query("SELECT * FROM t_ssh_server_credential WHERE userId = :userId AND uuid = :uuid AND osDomain = :host")
  LiveData<SshServerCredential> findByUserIdUuidAndHost(@NonNull final String userId, @NonNull final String uuid, @NonNull final String host);

  @Query("SELECT * FROM t_ssh_server_credential WHERE userId = :userId AND uuid = :uuid")
  LiveData<List<SshServerCredential>> observeByUserIdAndUuid(@NonNull final String userId, @NonNull final String uuid);

  /**
   * Removes every credential for every user.
   */
  @Query("DELETE FROM t_ssh_server_credential")
  void delete();

  @Query("DELETE FROM t_ssh_server_credential WHERE userId = :userId")
  void deleteByUserId(@NonNull final String userId);

  @Query("DELETE FROM t_ssh_server_credential WHERE userId = :userId AND uuid = :uuid")
  void deleteByUserIdAndUuid(@NonNull final String userId, @NonNull final String uuid);

  /**
   * Each record is matched by its entity's primary key, and any that are already absent are
   * skipped without error.
   */
  @Delete
  void deleteRecords(@NonNull final List<SshServerCredential> credentials);

  @Delete
  void deleteRecord(@NonNull final SshServerCredential credential);

  /**
   * Rewrites the row with the same primary key; if no such row exists, nothing changes.
   */
  @Update
  void update(@NonNull final SshServerCredential credential);

  /**
   * Inserts the credential, or overwrites any existing row that clashes on a key or unique column.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void replace(@NonNull final SshServerCredential credential);
}
