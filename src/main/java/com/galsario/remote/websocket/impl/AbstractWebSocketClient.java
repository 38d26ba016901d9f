/*
 * Tracks a client's numeric connection status and passes ping, pong and text callbacks on to an
 * optional ClientListener. Subclasses supply the listener, status listener and config through the
 * protected setters, then drive the state through changeStatus. changeStatus logs each real
 * transition and tells the status listener about it. The only transition it refuses is a move to
 * the error status 5 once closing (6) or closed (7) has been reached.
 */
package com.galsario.remote.websocket.impl;

import com.galsario.remote.websocket.WebSocketContext;

import com.galsario.remote.websocket.listener.ClientListener;
import com.galsario.remote.websocket.listener.ClientStatusListener;
import com.galsario.remote.websocket.WebSocketUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWebSocketClient implements ClientListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-WS");

    private ClientListener listener;
    private ClientStatusListener statusListener;

    /**
     * Starts at 0 (before init). Subclasses write it directly only for reads; every change goes
     * through changeStatus so that the listener is notified.
     */
    protected int status = 0;
    private WebSocketContext config;

    // 6: closing, 7: closed
    private boolean isClosing() {
        return ((6 == status) ||
                (7 == status));
    }

    @Override
    public void onPing() {
        if (listener != null) {
            listener.onPing();
        }
    }

    @Override
    public void onPong() {
        if (listener != null) {
            listener.onPong();
        }
    }

    @Override
    public void onMessage(String text) {
        if (listener != null) {
            listener.onMessage(text);
        }
    }

    /**
     * With no listener attached the client reports itself ready, so callers are not blocked before
     * init.
     */
    @Override
    public boolean isReady() {
        return listener != null ? listener.isReady() : true;
    }

    protected final ClientListener getListener() {
        return listener;
    }

    protected final WebSocketContext getConfig() {
        return config;
    }

    protected final void setStatusListener(ClientStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    protected final void setListener(ClientListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when the status really changed. Setting the current value again, for
     * example changeStatus(4, 0) while already 4, does nothing and returns false, and the listener
     * is not called. The error argument is only logged for status 5 and is always passed to the
     * listener.
     */
    protected final boolean changeStatus(int toStatus,int error) {
        if (status != toStatus) {
            // 5: disconnected with an error, not allowed once closing has started
            if ((5 == toStatus)
                    && isClosing()) {
                logger.warn("WSClientImpl set status:{}({}) to {}({}) not allowed!",
                        WebSocketUtils.statusName(status), status, WebSocketUtils.statusName(toStatus), toStatus);
                return false;
            }

            status = toStatus;
            if (5 == toStatus) {
                logger.error("WSClientImpl status --> {}({}), error:{}({})",
                        WebSocketUtils.statusName(toStatus), toStatus, WebSocketUtils.errorName(error), error);
            } else {
                logger.debug("WSClientImpl status --> {}({})",
                        WebSocketUtils.statusName(toStatus), toStatus);
            }

            // The status field is already updated at this point, so a listener that reads the
            // status inside its callback sees the new value.
            if (statusListener != null) {
                statusListener.onStatusChanged(toStatus, error);
            }
            return true;
        }
        return false;
    }

    protected final void setConfig(WebSocketContext config) {
        this.config = config;
    }
}
