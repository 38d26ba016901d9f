package history;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galsario.chat.database.ChatMessage;

import java.util.List;

/**
 * Where the chat history is kept: the messages of a user (the signed-in account's key), of one of
 * its computers (uuid) and with a given status.
 */
public interface HistoryStore {

    LiveData<List<ChatMessage>> observeByUserId(@NonNull String userId);

    List<ChatMessage> findByUserId(@NonNull String userId);

    List<ChatMessage> findByUserIdAndStatus(@NonNull String userId, int status);

    LiveData<List<ChatMessage>> observeByUserIdAndUuidAndStatus(@NonNull String userId, @NonNull String uuid, int status);

    LiveData<List<ChatMessage>> observeByUserIdAndStatus(@NonNull String userId, int status);

    List<ChatMessage> findByUserIdAndUuidAndStatus(@NonNull String userId, @NonNull String uuid, int status);

    LiveData<List<ChatMessage>> observeByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);

    List<ChatMessage> findByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);

    void resetStatusByUserId(@NonNull String userId);

    void deleteByUserId(@NonNull String userId);

    void saveMessage(@NonNull ChatMessage message);

    void deleteByUserIdAndUuid(String userId, String uuid);

    void resetStatusByUserIdAndUuid(@NonNull String userId, @NonNull String uuid);
}
