/*
 * Tracks whether the remote cursor was last hidden or shown, and sends a hide or show request over
 * the command channel only when that state changes.
 */
package com.galsario.remote.session.remote;

import androidx.annotation.NonNull;

import com.galsario.remote.session.channel.CmdChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CursorModeController {
    private final Logger logger = LoggerFactory.getLogger("ST-View");

    private enum CursorMode {
        UNKNOWN,
        SHOWN,
        HIDDEN,
    }

    /**
     * Starts as UNKNOWN, so the first hideCursor or showCursor call always reaches the channel.
     */
    private CursorMode mode = CursorMode.UNKNOWN;
    private final CmdChannel channel;

    public CursorModeController(CmdChannel channel) {
        this.channel = channel;
    }

    private void setMode(@NonNull CursorMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            logger.trace("CursorMode --> {}", mode);
        }
    }

    /**
     * Hide cursor
     */
    public synchronized void hideCursor() {
        logger.trace("currentMode:{}", mode);

        // The check and the update both run under the object lock, so two concurrent hide calls
        // send setHidden(true) only once.
        if (CursorMode.HIDDEN != mode) {
            channel.setHidden(true);
            setMode(CursorMode.HIDDEN);
        } else {
            logger.trace("already in HIDDEN");
        }
    }

    /**
     * Show cursor
     */
    public synchronized void showCursor() {
        logger.trace("currentMode:{}", mode);

        if (CursorMode.SHOWN != mode) {
            channel.setHidden(false);
            setMode(CursorMode.SHOWN);
        } else {
            logger.trace("already in SHOWN");
        }
    }

    /**
     * Asks the channel to restart without touching mode, so the cached cursor state carries over.
     */
    public void suspendCursor() {
        logger.trace("");
        channel.requestRestart();
    }

    public void restoreCursor() {
        logger.trace("");
        channel.requestDisconnect();
    }
}
