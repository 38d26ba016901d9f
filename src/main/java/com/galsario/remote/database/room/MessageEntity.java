package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * Data model of message for room database
 */
@Entity(tableName = MessageEntity.TABLE_NAME)
public class MessageEntity {
    public static final String TABLE_NAME = "t_messages";

    @NonNull
    @ColumnInfo(name = "userId")
    public String userId;

    @ColumnInfo(name = "id")
    public int id;

    @ColumnInfo(name = "kind")
    public int kind;

    @ColumnInfo(name = "category")
    public int category;

    @ColumnInfo(name = "severity")
    public int severity;

    @ColumnInfo(name = "kTracking")
    public int tracking;

    @ColumnInfo(name = "since")
    public long since;

    @ColumnInfo(name = "until")
    public long until;

    @ColumnInfo(name = "title")
    public String title;

    @ColumnInfo(name = "image")
    public String image;

    @ColumnInfo(name = "content")
    public String content;

    @ColumnInfo(name = "linkStyle")
    public int linkStyle;

    @ColumnInfo(name = "linkText")
    public String linkText;

    @ColumnInfo(name = "linkUrl")
    public String linkUrl;

    @ColumnInfo(name = "receiveTime")
    public long receiveTime;

    @ColumnInfo(name = "isRead")
    public int read;

    @ColumnInfo(name = "closed")
    public int closed;

    @ColumnInfo(name = "clicked")
    public int clicked;

    /**
     * The default of 1 sets placement bit 0x01, so a new message is picked up by findByPlacement
     * and findUnreadByPlacement until a caller clears that bit.
     */
    @ColumnInfo(name = "placements")
    public int placements = 1;

    /**
     * findByKey and deleteByKey match on key. id is a separate value used by deleteByContent and
     * in the findUnreadByKind ordering.
     */
    @PrimaryKey
    @ColumnInfo(name = "key")
    public int key;

    /**
     * Constructor
     *
     * @param key Primary key of this message
     */
    public MessageEntity(int key) {
        this.key = key;
    }
}
