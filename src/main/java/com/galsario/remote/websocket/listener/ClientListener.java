package com.galsario.remote.websocket.listener;

/**
 * Receives what the WebSocket client reads: ping and pong frames and text messages.
 */
public interface ClientListener {
    void onPing();

    void onPong();

    void onMessage(String text);

    boolean isReady();
}
