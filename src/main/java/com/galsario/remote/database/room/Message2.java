package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.d0_2;
import androidx.room.j_2;
import androidx.room.w_2;

/**
 * Data model of message for room database
 */
@w_2(tableName = Message2.TABLE_NAME)
public class Message2 {
    public static final String TABLE_NAME = "t_messages";

    @NonNull
    @j_2(name = "userId")
    public String userId;

    @j_2(name = "id")
    public int id;

    @j_2(name = "kind")
    public int kind;

    @j_2(name = "category")
    public int category;

    @j_2(name = "severity")
    public int severity;

    @j_2(name = "kTracking")
    public int tracking;

    @j_2(name = "since")
    public long since;

    @j_2(name = "until")
    public long until;

    @j_2(name = "title")
    public String title;

    @j_2(name = "image")
    public String image;

    @j_2(name = "content")
    public String content;

    @j_2(name = "linkStyle")
    public int linkStyle;

    @j_2(name = "linkText")
    public String linkText;

    @j_2(name = "linkUrl")
    public String linkUrl;

    @j_2(name = "receiveTime")
    public long receiveTime;

    @j_2(name = "isRead")
    public int read;

    @j_2(name = "closed")
    public int closed;

    @j_2(name = "clicked")
    public int clicked;

    /**
     * The default of 1 sets placement bit 0x01, so a new message is picked up by findByPlacement
     * and findUnreadByPlacement until a caller clears that bit.
     */
    @j_2(name = "placements")
    public int placements = 1;

    /**
     * findByKey and deleteByKey match on key. id is a separate value used by deleteByContent and
     * in the findUnreadByKind ordering.
     */
    @d0_2
    @j_2(name = "key")
    public int key;

    /**
     * Constructor
     *
     * @param key Primary key of this message
     */
    public Message2(int key) {
        this.key = key;
    }
}
