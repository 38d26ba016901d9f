package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.N_2;
import androidx.room.g0_2;
import androidx.room.n_2;

import java.util.List;

@n_2
public interface ChatMessageDao {

    @N_2(onConflict = 1)
    void replaceMessage(@NonNull ChatMessageEntity message);

    @androidx.room.g1_2
    void deleteMessage(@NonNull ChatMessageEntity message);

    /**
     * Nothing in ChatMessageEntity makes userId and uuid unique together, so this returns a list
     * rather than a single message.
     */
    @g0_2("SELECT * FROM t_chat_messages WHERE userId = :userId AND uuid = :uuid")
    List<ChatMessageEntity> findByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);

    @g0_2("SELECT * FROM t_chat_messages WHERE userId = :userId AND uuid = :uuid")
    LiveData<List<ChatMessageEntity>> observeByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);

    /**
     * status is matched exactly, so each status value needs its own call.
     */
    @g0_2("SELECT * FROM t_chat_messages WHERE userId = :userId AND uuid = :uuid AND status = :status")
    List<ChatMessageEntity> findByUserIdAndUuidAndStatus(@NonNull String userId, @NonNull String uuid, int status);

    @g0_2("SELECT * FROM t_chat_messages WHERE userId = :userId AND uuid = :uuid AND status = :status")
    LiveData<List<ChatMessageEntity>> observeByUserIdAndUuidAndStatus(@NonNull String userId, @NonNull String uuid, int status);

    @g0_2("SELECT * FROM t_chat_messages WHERE userId = :userId")
    List<ChatMessageEntity> findByUserId(@NonNull String userId);

    @g0_2("SELECT * FROM t_chat_messages WHERE userId = :userId AND status = :status")
    LiveData<List<ChatMessageEntity>> observeByUserIdAndStatus(@NonNull String userId, int status);

    @g0_2("SELECT * FROM t_chat_messages WHERE userId = :userId AND status = :status")
    List<ChatMessageEntity> findByUserIdAndStatus(@NonNull String userId, int status);

    @g0_2("SELECT * FROM t_chat_messages WHERE userId = :userId")
    LiveData<List<ChatMessageEntity>> observeByUserId(@NonNull String userId);

    /**
     * Removes all of the user's messages, whatever their uuid or status.
     */
    @g0_2("DELETE FROM t_chat_messages WHERE userId = :userId")
    void deleteByUserId(@NonNull String userId);

    /**
     * Narrower than deleteByUserId: the same user's messages under other uuids stay.
     */
    @g0_2("DELETE FROM t_chat_messages WHERE userId = :userId AND uuid = :uuid")
    void deleteByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);
}
