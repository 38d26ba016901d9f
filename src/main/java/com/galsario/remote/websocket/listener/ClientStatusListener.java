package com.galsario.remote.websocket.listener;

/**
 * Hears each change of the client's connection status, with the error code of a drop (0 if none).
 */
public interface ClientStatusListener {
    void onStatusChanged(int status, int error);
}
