package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * message_key refers to the key column of MessageEntity's table through the foreign key declared here.
 * Queries elsewhere spell t_messages_page literally.
 */
@Entity(tableName = MessagePageEntity.TABLE_NAME,
        foreignKeys = {
                @androidx.room.ForeignKey(entity = MessageEntity.class,
                        parentColumns = {"key"},
                        childColumns = {"message_key"},
                        onDelete = 5)
        })
public class MessagePageEntity {
    public static final String TABLE_NAME = "t_messages_page";

    @NonNull
    @ColumnInfo(name = "userId")
    public String userId;

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;

    // The index on the foreign key's child column lets changes to MessageEntity rows find their pages
    // without scanning the whole table.
    @ColumnInfo(name = "message_key", index = true)
    public int messageKey;

    @ColumnInfo(name = "page_no")
    public int pageNo;

    @ColumnInfo(name = "title")
    public String title;

    @ColumnInfo(name = "image_url")
    public String imageUrl;

    @ColumnInfo(name = "text")
    public String text;

    @ColumnInfo(name = "link_style")
    public int linkStyle;

    @ColumnInfo(name = "link_url")
    public String linkUrl;

    @ColumnInfo(name = "link_text")
    public String linkText;
}
