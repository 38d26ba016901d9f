package com.galsario.remote.session.builder;

/**
 * 接收來自 Session 通訊的訊息
 */
public interface MessageListener {
    /**
     * Called once per message with its id and data string.
     */
    void onMessage(long messageId, String data);
}
