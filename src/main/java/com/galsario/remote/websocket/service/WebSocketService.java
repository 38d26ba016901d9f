/*
 * Declares the contract for a managed WebSocket connection: callers set options, register a
 * message listener and a status listener, then start, send and stop, and an optional retry guard
 * can veto reconnect attempts. The nested enums name the service lifecycle states and the option
 * keys, and the listener interfaces carry decoded server commands and status changes back to the
 * caller.
 */
package com.galsario.remote.websocket.service;

import androidx.annotation.NonNull;

import com.galsario.remote.websocket.message.UpdateMessage;

public interface WebSocketService {

    enum ServiceStatus{
        IDLE,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED,
    }

    enum OptionKey{
        OPTION_ADDRESS,
        OPTION_USER_AGENT,
        OPTION_DEVICE_UUID,
        OPTION_AUTHORIZATION,
        OPTION_PING_PONG,
        OPTION_PROXY_AUTH,
        OPTION_CONNECTION_TIMEOUT,
        OPTION_READ_TIMEOUT,;
    }

    interface MessageListener{
        void onMessageUpdate(UpdateMessage update);

        void onConnectionReset();

        void onTimeoutChanged(int timeout);

        void onInitRequested();

        void onSessionIdUpdated(String sessionId);

        void onRestartRequested();

        void onPingPong(long pingInterval);
    }

    interface StatusListener{
        void onWsStatusChanged(int wsStatus);
        void onServiceStatusChanged(ServiceStatus status);
        void onRetryCount(long count);
    }

    /**
     * In the implementation shown, this is consulted before each reconnect attempt, and returning
     * false blocks that retry.
     */
    public interface RetryGuard {
        boolean shouldRetry();
    }
    /**
     * register listeners
     */
    void register(WebSocketService.MessageListener messageListener, WebSocketService.StatusListener statusListener);

    void setRetryGuard(RetryGuard guard);

    /**
     * un-register listeners
     */
    void unregister(WebSocketService.MessageListener messageListener, WebSocketService.StatusListener statusListener);

    /**
     * send message out
     */
    void sendMessage(String message);

    /**
     * start web socket client
     */
    void start();

    /**
     * close web socket client
     */
    void stop();

    /**
     * The value's runtime type must match what the key expects, such as a String address, a Long
     * ping interval or an Integer timeout.
     */
    void setOption(@NonNull WebSocketService.OptionKey key, Object value);
}
