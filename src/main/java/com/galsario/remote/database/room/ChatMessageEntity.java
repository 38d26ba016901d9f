package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = ChatMessageEntity.TABLE_NAME)
public class ChatMessageEntity {
    public static final String TABLE_NAME = "t_chat_messages";

    /**
     * Set only through the constructor; with autoGenerate, passing 0 lets SQLite assign the next
     * id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public final int id;

    @ColumnInfo(name = "userId")
    @NonNull
    public String userId;

    @ColumnInfo(name = "uuid")
    @NonNull
    public String uuid;

    @ColumnInfo(name = "type")
    public int type;

    @ColumnInfo(name = "time")
    public long time;

    @ColumnInfo(name = "content")
    public String content;

    @ColumnInfo(name = "status")
    public int status;

    public ChatMessageEntity(int id, @NonNull String userId, @NonNull String uuid) {
        this.id = id;
        this.userId = userId;
        this.uuid = uuid;
    }
}
