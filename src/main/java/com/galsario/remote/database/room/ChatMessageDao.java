/*
 * Declares Room queries on t_chat_messages that filter messages by userId, then optionally by uuid
 * and status. Each filter comes in two forms: a blocking List query and a LiveData query that Room
 * reruns after the table changes.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Dao;

import java.util.List;

@Dao
public interface ChatMessageDao {

    /**
     * onConflict 1 is Room's REPLACE strategy, so a message whose id primary key already exists
     * overwrites that row instead of failing.
     */
    @Insert(onConflict = 1)
    void replaceMessage(@NonNull ChatMessageEntity message);

    @androidx.room.Update
    void deleteMessage(@NonNull ChatMessageEntity message);

    /**
     * uuid is not the primary key, since id is, so several rows may share a userId and uuid; the
     * result is therefore a list.
     */
    @Query("SELECT * FROM t_chat_messages WHERE userId = :userId AND uuid = :uuid")
    List<ChatMessageEntity> findByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);

    @Query("SELECT * FROM t_chat_messages WHERE userId = :userId AND uuid = :uuid")
    LiveData<List<ChatMessageEntity>> observeByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);

    @Query("SELECT * FROM t_chat_messages WHERE userId = :userId AND uuid = :uuid AND status = :status")
    List<ChatMessageEntity> findByUserIdAndUuidAndStatus(@NonNull String userId, @NonNull String uuid, int status);

    @Query("SELECT * FROM t_chat_messages WHERE userId = :userId AND uuid = :uuid AND status = :status")
    LiveData<List<ChatMessageEntity>> observeByUserIdAndUuidAndStatus(@NonNull String userId, @NonNull String uuid, int status);

    @Query("SELECT * FROM t_chat_messages WHERE userId = :userId")
    List<ChatMessageEntity> findByUserId(@NonNull String userId);

    @Query("SELECT * FROM t_chat_messages WHERE userId = :userId AND status = :status")
    LiveData<List<ChatMessageEntity>> observeByUserIdAndStatus(@NonNull String userId, int status);

    @Query("SELECT * FROM t_chat_messages WHERE userId = :userId AND status = :status")
    List<ChatMessageEntity> findByUserIdAndStatus(@NonNull String userId, int status);

    @Query("SELECT * FROM t_chat_messages WHERE userId = :userId")
    LiveData<List<ChatMessageEntity>> observeByUserId(@NonNull String userId);

    /**
     * Removes every message of the user, whatever its uuid or status.
     */
    @Query("DELETE FROM t_chat_messages WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    /**
     * Narrower than deleteByUserId: only messages with both the given userId and uuid are removed.
     */
    @Query("DELETE FROM t_chat_messages WHERE userId = :userId AND uuid = :uuid")
    void deleteByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);
}
