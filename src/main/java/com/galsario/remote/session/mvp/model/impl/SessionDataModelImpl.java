/*
 * Registers and removes message handlers on a DataMessageReceiver and controls how the receiver
 * runs. attachHandler registers a DataCallback under the name of the event's type, and
 * attachListener removes the handler stored under that same name. detachListener starts the
 * receiver through ThreadHelper.execute, and detachHandler cancels it and waits. DataCallback
 * sends each SessionMessage to the presenter sub-interface that the event implements, casting the
 * message to match.
 */
package com.galsario.remote.session.mvp.model.impl;

import app.session.command.SessionEventHandler2;

import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.session.mvp.presenter.SessionEvent;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.utils.thread.ThreadHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionDataModelImpl implements SessionEventHandler2 {
    private final Logger logger = LoggerFactory.getLogger("ST-Session");

    @Override
    public void attachHandler(DataMessageReceiver dataReceiver, SessionEvent dataCallback) {
        if (null != dataReceiver && null != dataCallback) {
            // The key is the name of the event's type constant, so handlers are stored per type
            // and not per event instance.
            dataReceiver.registerHandler(dataCallback.type.name(), new DataCallback(dataCallback));
        }
    }

    @Override
    public void detachHandler(DataMessageReceiver dataReceiver) {
        logger.trace("receiver:{}", dataReceiver);
        if (dataReceiver != null) {
            try {
                // Blocks until the receiver finishes; an interruption is logged and the thread's
                // interrupt flag is set again.
                dataReceiver.cancelAndWait(true);
            } catch (InterruptedException e) {
                logger.error("SessionDataReceiverModeImpl stop exception:\n", e);
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void attachListener(DataMessageReceiver dataReceiver, SessionEvent dataCallback) {
        if (null != dataReceiver && null != dataCallback) {
            // Uses the same key built in attachHandler, so it removes the handler that
            // attachHandler registered for this type.
            dataReceiver.unregisterHandler(dataCallback.type.name());
        }
    }

    @Override
    public void detachListener(DataMessageReceiver dataReceiver) {
        logger.trace("receiver:{}", dataReceiver);
        if (dataReceiver != null) {
            // Starts the receiver; handlers registered beforehand are already in place when it
            // runs.
            ThreadHelper.execute(dataReceiver);
        }
    }


    /**
     * Holds one SessionEvent and forwards messages to it.
     */
    private class DataCallback implements DataMessageReceiver.DataHandler {
        private final SessionEvent eventHandler;

        public DataCallback(SessionEvent presenter) {
            this.eventHandler = presenter;
        }

        /**
         * The body is empty, so anything delivered through onData is ignored and only onMessage
         * acts.
         */
        @Deprecated
        @Override
        public void onData(SessionDataBean data) {
        }

        @Override
        public void onMessage(SessionMessage message) {
            if (null != eventHandler) {
                try {
                    // The first matching check wins: an event that implements several
                    // sub-interfaces is treated as Chat, then Cursor, then Profile, then
                    // FileTransfer.
                    if (eventHandler instanceof SessionEvent.ChatEvent) {
                        ((SessionEvent.ChatEvent) eventHandler).onChatMessage((SessionMessage.ChatMessage) message);
                    } else if (eventHandler instanceof SessionEvent.CursorEvent) {
                        ((SessionEvent.CursorEvent) eventHandler).onCursorEvent((SessionMessage.CursorMessage) message);
                    } else if (eventHandler instanceof SessionEvent.ProfileEvent) {
                        ((SessionEvent.ProfileEvent) eventHandler).onProfileEvent((SessionMessage.ProfileMessage) message);
                    } else if (eventHandler instanceof SessionEvent.FileTransferEvent) {
                        // Casting null succeeds, so the null check below is what keeps a null
                        // message away from the direction lookup.
                        final SessionMessage.FileTransferMessage fileTransferMessage = (SessionMessage.FileTransferMessage) message;
                        if (null != fileTransferMessage) {
                            // DOWNLOAD goes to onFileTransferStart and UPLOAD to
                            // onFileTransferStatus; any other direction is silently ignored.
                            if (fileTransferMessage.direction == SessionMessage.TransferDirection.DOWNLOAD) {
                                ((SessionEvent.FileTransferEvent) eventHandler).onFileTransferStart(fileTransferMessage);
                            } else if (fileTransferMessage.direction == SessionMessage.TransferDirection.UPLOAD) {
                                ((SessionEvent.FileTransferEvent) eventHandler).onFileTransferStatus(fileTransferMessage);
                            }
                        }
                    }
                } catch (ClassCastException e) {
                    // A message whose class does not fit the event's sub-interface is logged and
                    // dropped; exceptions of any other kind are not caught here.
                    logger.error("Exception:\n", e);
                }
            }
        }
    }
}
