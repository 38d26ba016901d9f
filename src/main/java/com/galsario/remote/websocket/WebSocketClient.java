package com.galsario.remote.websocket;

import com.galsario.remote.websocket.listener.ClientListener;
import com.galsario.remote.websocket.listener.ClientStatusListener;

/**
 * A WebSocket client: set the listeners, connect to the context's server, send text, close.
 */
public interface WebSocketClient {
    void init(ClientListener listener, ClientStatusListener statusListener);

    boolean connect(WebSocketContext config);

    void sendText(String text);

    void setPingInterval(long interval);

    void close(boolean waitEnded);

    boolean isClosed();
}
