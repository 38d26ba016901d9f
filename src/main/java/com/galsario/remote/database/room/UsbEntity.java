/*
 * Room entity holding, for one user and server uuid, a list of USB entry strings kept in a single
 * column.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.TypeConverters;

import com.galsario.remote.database.utils.StringListConverter;

import java.util.List;

/**
 * The composite key allows one row per server for each user, so a server's whole USB list lives in
 * one row.
 */
@Entity(tableName = UsbEntity.TABLE_NAME, primaryKeys = {"userId", "uuid"})
public class UsbEntity {
    public static final String TABLE_NAME = "t_server_usb";
    @NonNull
    @ColumnInfo(name = "userId")
    public String userId;

    @NonNull
    @ColumnInfo(name = "uuid")
    public String uuid;

    // Room cannot store a List directly, so StringListConverter turns the list into the column
    // value and back.
    @TypeConverters(StringListConverter.class)
    @ColumnInfo(name = "usbList")
    public List<String> usbList;

    // The list is stored as given.
    public UsbEntity(@NonNull String userId, @NonNull String uuid, @NonNull List<String> usbList) {
        this.userId = userId;
        this.uuid = uuid;
        this.usbList = usbList;
    }


    @Override
    public String toString() {
        // Labels the output "RoomUsb" and prints the list inside quotes, using the list's own
        // toString.
        return "RoomUsb{" +
                "userId='" + userId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", usbList='" + usbList + '\'' +
                '}';
    }
}
