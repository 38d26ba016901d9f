/*
 * Callbacks for a message list: a full load with an optional start position, an empty result, or
 * an update.
 */
package com.galsario.remote.service;

import androidx.annotation.Nullable;

import com.galsario.remote.service.message.Message2;

import java.util.List;

public interface MessageCallback {
    void onLoaded(List<Message2> messages, @Nullable Integer startPos);

    void onEmpty();

    void onUpdated(List<Message2> messages);
}
