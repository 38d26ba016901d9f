/*
 * Callback for service status changes, given as int codes, and for incoming update messages.
 */
package com.galsario.remote.service;

import com.galsario.remote.websocket.message.UpdateMessage;

public interface ServiceListener {
    void onStatusChanged(int state);
    void onMessage(UpdateMessage message);
}
