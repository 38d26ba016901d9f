package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.d0_2;
import androidx.room.j_2;
import androidx.room.w_2;

@w_2(tableName = ChatMessageEntity.TABLE_NAME)
public class ChatMessageEntity {
    public static final String TABLE_NAME = "t_chat_messages";

    /**
     * Final and set only through the constructor, so an instance's id does not change after
     * creation.
     */
    @d0_2(autoGenerate = true)
    public final int id;

    @j_2(name = "userId")
    @NonNull
    public String userId;

    @j_2(name = "uuid")
    @NonNull
    public String uuid;

    @j_2(name = "type")
    public int type;

    @j_2(name = "time")
    public long time;

    @j_2(name = "content")
    public String content;

    @j_2(name = "status")
    public int status;

    public ChatMessageEntity(int id, @NonNull String userId, @NonNull String uuid) {
        this.id = id;
        this.userId = userId;
        this.uuid = uuid;
    }
}
