/*
 * Adapts the Room chat-message DAO to the HistoryStore interface, turning each ChatMessageEntity
 * it reads into a ChatMessage and each saved ChatMessage back into an entity, both through one
 * ChatMessageConverter. Reads come in two forms. The find methods query the DAO on the caller's
 * thread and return a plain list. The observe methods wrap the DAO's LiveData in a
 * MediatorLiveData that converts the whole list again on each emission. Saves and deletes run as
 * tasks on ServerRoomDatabase.EXECUTOR, and no result of them reaches the caller.
 */
package com.galsario.remote.database.viewmodel.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.galsario.chat.database.ChatMessage;
import com.galsario.remote.database.room.ChatMessageDao;
import com.galsario.remote.database.room.ChatMessageEntity;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.utils.ChatMessageConverter;
import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import history.HistoryStore;

public class ChatRepository implements HistoryStore {
    private final ChatMessageDao dao;

    /**
     * One instance serves both directions: fromRoom on every read and toRoom in saveMessage.
     */
    private final ChatMessageConverter converter;

    public ChatRepository(ChatMessageDao dao) {
        this.dao = dao;
        this.converter = new ChatMessageConverter();
    }

    @Override
    public LiveData<List<ChatMessage>> observeByUserId(@NonNull String userId) {
        // A null LiveData from the DAO is passed on as a null result, so callers of each observe
        // method must handle null as well as an empty list.
        LiveData<List<ChatMessageEntity>> liveData = dao.observeByUserId(userId);
        if (liveData == null) {
            return null;
        }

        MediatorLiveData<List<ChatMessage>> entityList = new MediatorLiveData<>();
        // The callback runs for each list the DAO emits while the mediator is observed. A null
        // list is skipped, so the mediator keeps its last value. For example, an emission of three
        // entities yields a new three-element list in the same order, which replaces the previous
        // value whole.
        entityList.addSource(liveData, list -> {
            if (list != null) {
                final List<ChatMessage> idList = new ArrayList<>();
                for (ChatMessageEntity item : list) {
                    idList.add(converter.fromRoom(item));
                }
                entityList.setValue(idList);
            }
        });

        return entityList;
    }

    @Override
    public List<ChatMessage> findByUserId(@NonNull String userId) {
        // The result starts empty, so a null from the DAO comes back as an empty list rather than
        // null.
        List<ChatMessage> result = new ArrayList<>();
        List<ChatMessageEntity> list = dao.findByUserId(userId);
        if (list != null) {
            for (ChatMessageEntity item : list) {
                result.add(converter.fromRoom(item));
            }
        }

        return result;
    }

    @Override
    public List<ChatMessage> findByUserIdAndStatus(@NonNull String userId, int status) {
        List<ChatMessage> result = new ArrayList<>();
        // The status is passed to the DAO as given; this class puts no range on it.
        List<ChatMessageEntity> list = dao.findByUserIdAndStatus(userId, status);
        if (list != null) {
            for (ChatMessageEntity item : list) {
                result.add(converter.fromRoom(item));
            }
        }

        return result;
    }

    @Override
    public LiveData<List<ChatMessage>> observeByUserIdAndUuidAndStatus(@NonNull String userId, @NonNull String uuid, int status) {
        LiveData<List<ChatMessageEntity>> liveData = dao.observeByUserIdAndUuidAndStatus(userId, uuid, status);
        if (liveData == null) {
            return null;
        }

        // The mapping is the same as in observeByUserId, narrowed to one uuid and status, and each
        // emission rebuilds the full converted list.
        MediatorLiveData<List<ChatMessage>> entityList = new MediatorLiveData<>();
        entityList.addSource(liveData, list -> {
            if (list != null) {
                final List<ChatMessage> idList = new ArrayList<>();
                for (ChatMessageEntity item : list) {
                    idList.add(converter.fromRoom(item));
                }
                entityList.setValue(idList);
            }
        });

        return entityList;
    }

    @Override
    public LiveData<List<ChatMessage>> observeByUserIdAndStatus(@NonNull String userId, int status) {
        LiveData<List<ChatMessageEntity>> liveData = dao.observeByUserIdAndStatus(userId, status);
        if (liveData == null) {
            return null;
        }

        // A null source list leaves the previous value in place, exactly as in the other observe
        // methods.
        MediatorLiveData<List<ChatMessage>> entityList = new MediatorLiveData<>();
        entityList.addSource(liveData, list -> {
            if (list != null) {
                final List<ChatMessage> idList = new ArrayList<>();
                for (ChatMessageEntity item : list) {
                    idList.add(converter.fromRoom(item));
                }
                entityList.setValue(idList);
            }
        });

        return entityList;
    }

    @Override
    public List<ChatMessage> findByUserIdAndUuidAndStatus(@NonNull String userId, @NonNull String uuid, int status) {
        List<ChatMessage> result = new ArrayList<>();
        // Entities are converted one by one in DAO order, and a null list gives an empty result.
        List<ChatMessageEntity> list = dao.findByUserIdAndUuidAndStatus(userId, uuid, status);
        if (list != null) {
            for (ChatMessageEntity item : list) {
                result.add(converter.fromRoom(item));
            }
        }

        return result;
    }

    @Override
    public LiveData<List<ChatMessage>> observeByUserIdAndUuid(@NonNull String userId, @NonNull String uuid) {
        LiveData<List<ChatMessageEntity>> liveData = dao.observeByUserIdAndUuid(userId, uuid);
        if (liveData == null) {
            return null;
        }

        // Only rows with this userId and uuid reach the callback. Any status passes.
        MediatorLiveData<List<ChatMessage>> entityList = new MediatorLiveData<>();
        entityList.addSource(liveData, list -> {
            if (list != null) {
                final List<ChatMessage> idList = new ArrayList<>();
                for (ChatMessageEntity item : list) {
                    idList.add(converter.fromRoom(item));
                }
                entityList.setValue(idList);
            }
        });

        return entityList;
    }

    @Override
    public List<ChatMessage> findByUserIdAndUuid(@NonNull String userId, @NonNull String uuid) {
        List<ChatMessage> result = new ArrayList<>();
        List<ChatMessageEntity> list = dao.findByUserIdAndUuid(userId, uuid);
        if (list != null) {
            for (ChatMessageEntity item : list) {
                result.add(converter.fromRoom(item));
            }
        }

        return result;
    }

    @Override
    public void resetStatusByUserId(@NonNull String userId) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // Messages left in status 1 are moved to status 0
            List<ChatMessageEntity> itemList = dao.findByUserIdAndStatus(userId, 1);

            for (ChatMessageEntity item : itemList) {
                item.status = 0;
                dao.deleteMessage(item);
            }
        });
    }

    @Override
    public void deleteByUserId(@NonNull String userId) {
        // The delete runs as an EXECUTOR task, and no count or error is returned to the caller.
        ServerRoomDatabase.EXECUTOR.execute(() -> dao.deleteByUserId(userId));
    }

    @Override
    public void saveMessage(@NonNull ChatMessage message) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            // The conversion happens inside the task, so it reads the message when the task runs.
            // Any change made to the message before then ends up in the stored row.
            ChatMessageEntity entity = converter.toRoom(message);

            dao.replaceMessage(entity);
        });
    }

    @Override
    public void deleteByUserIdAndUuid(String userId, String uuid) {
        // Unlike the other methods here, this one checks its ids before queuing. If
        // StringUtils.isEmpty reports either id as empty, no delete is queued at all.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(uuid)) {
            return;
        }

        ServerRoomDatabase.EXECUTOR.execute(() -> dao.deleteByUserIdAndUuid(userId, uuid));
    }

    @Override
    public void resetStatusByUserIdAndUuid(@NonNull String userId, @NonNull String uuid) {
        ServerRoomDatabase.EXECUTOR.execute(() -> {
            List<ChatMessageEntity> itemList = dao.findByUserIdAndUuidAndStatus(userId, uuid, 1);

            for (ChatMessageEntity item : itemList) {
                item.status = 0;
                dao.deleteMessage(item);
            }
        });
    }
}
