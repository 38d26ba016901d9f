/*
 * Converts chat messages between the ChatMessage bean and its Room entity in both directions,
 * returning null for null input. Entity columns pair with differently named bean fields: type
 * carries the status, status carries the direction, time carries the timestamp and content carries
 * the extra.
 */
package com.galsario.remote.database.utils;

import androidx.annotation.Nullable;

import com.galsario.chat.database.ChatMessage;
import com.galsario.remote.database.room.ChatMessageEntity;

public class ChatMessageConverter implements RoomConverter<ChatMessage, ChatMessageEntity> {

    @Override
    public ChatMessage fromRoom(@Nullable ChatMessageEntity room) {
        if (room == null) return null;

        return new ChatMessage.Builder()
                .setPeerId(room.userId)
                .setMessage(room.uuid)
                .setStatus(room.type)
                .setDirection(room.status)
                .setTimestamp(room.time)
                .setExtra(room.content)
                .build();
    }

    @Override
    public ChatMessageEntity toRoom(@Nullable ChatMessage bean) {
        if (bean == null) return null;

        // The entity is built with 0 as its first constructor argument and the peer id and message
        // as the next two. The remaining columns are set below to mirror the pairing that fromRoom
        // reads back.
        ChatMessageEntity entity = new ChatMessageEntity(0, bean.peerId, bean.message);
        entity.type = bean.status;
        entity.status = bean.direction;
        entity.time = bean.timestamp;
        entity.content = bean.extra;

        return entity;
    }
}
