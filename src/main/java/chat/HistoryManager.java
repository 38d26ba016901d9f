package chat;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.chat.database.ChatMessage;

import java.util.List;

import history.HistoryStore;

/**
 * The chat history as the screens use it: the messages with a computer, the unread ones, saving a
 * message, marking a conversation read and clearing it. A message is unread while its status is
 * {@link #STATUS_UNREAD}.
 */
public class HistoryManager extends ViewModel {

    public static final int STATUS_UNREAD = 1;

    private final HistoryStore store;

    public HistoryManager(@NonNull HistoryStore store) {
        this.store = store;
    }

    public LiveData<List<ChatMessage>> getMessages(@NonNull String userId, @NonNull String targetId) {
        return store.observeByUserIdAndUuid(userId, targetId);
    }

    public LiveData<List<ChatMessage>> getUnreadMessages(@NonNull String userId) {
        return store.observeByUserIdAndStatus(userId, STATUS_UNREAD);
    }

    public void saveMessage(@NonNull ChatMessage message) {
        store.saveMessage(message);
    }

    public void markRead(@NonNull String userId, @NonNull String targetId) {
        store.resetStatusByUserIdAndUuid(userId, targetId);
    }

    public void clearHistory(String userId, String targetId) {
        store.deleteByUserIdAndUuid(userId, targetId);
    }
}
