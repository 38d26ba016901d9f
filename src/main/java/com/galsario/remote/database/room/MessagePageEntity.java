package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.d0_2;
import androidx.room.j_2;
import androidx.room.w_2;

/**
 * message_key refers to the key column of Message2's table through the foreign key declared here.
 * Queries elsewhere spell t_messages_page literally.
 */
@w_2(tableName = MessagePageEntity.TABLE_NAME,
        foreignKeys = {
                @androidx.room.F_2(entity = Message2.class,
                        parentColumns = {"key"},
                        childColumns = {"message_key"},
                        onDelete = 5)
        })
public class MessagePageEntity {
    public static final String TABLE_NAME = "t_messages_page";

    @NonNull
    @j_2(name = "userId")
    public String userId;

    @d0_2(autoGenerate = true)
    @j_2(name = "id")
    public int id;

    // The index on the foreign key's child column lets changes to Message2 rows find their pages
    // without scanning the whole table.
    @j_2(name = "message_key", index = true)
    public int messageKey;

    @j_2(name = "page_no")
    public int pageNo;

    @j_2(name = "title")
    public String title;

    @j_2(name = "image_url")
    public String imageUrl;

    @j_2(name = "text")
    public String text;

    @j_2(name = "link_style")
    public int linkStyle;

    @j_2(name = "link_url")
    public String linkUrl;

    @j_2(name = "link_text")
    public String linkText;
}
