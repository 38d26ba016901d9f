/*
 * Connects a command-message receiver to the session presenter. bindSession registers handlers
 * that pass the wparam or lparam of each SessionCmdBean to a presenter method, then hands the
 * receiver to ThreadHelper.execute. unbindSession registers four keyboard-type handlers, which
 * onSessionStarted removes again. onSessionStopped unregisters every id that bindSession
 * registered and then cancels the receiver and waits for it. Each of the four public methods logs
 * a warning and does nothing when the receiver is null.
 */
package com.galsario.remote.session.mvp.model.impl;

import androidx.annotation.NonNull;

import app.session.command.SessionCommandHandler;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.session.mvp.presenter.SessionViewCallback;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.utils.thread.ThreadHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import session.control.ToolbarControl;

public class SessionCmdModelImpl implements SessionCommandHandler {
    private final Logger logger = LoggerFactory.getLogger("ST-Session");

    @Override
    public void bindSession(CmdMessageReceiver cmdReceiver, final SessionViewCallback presenter) {
        logger.trace("");
        if (null == cmdReceiver) {
            logger.warn("CmdMessageReceiver NPE");
            return;
        }
        // The anonymous handlers capture the presenter, so it receives every command that arrives
        // until the handler is unregistered.
        cmdReceiver.registerHandler(cmd17Index1,
                new CmdMessageReceiver.CmdHandler() {
                    @Override
                    public void onCommand(SessionCmdBean bean) {
                        presenter.showGesturePad();
                    }
                });
        cmdReceiver.registerHandler(cmd17Index4,
                new CmdMessageReceiver.CmdHandler() {
                    @Override
                    public void onCommand(SessionCmdBean bean) {
                        logger.trace("STREAMER_REQ_TYPE_NO_CONTROL");
                        presenter.setGesturePadVisible(false);
                    }
                });
        // One instance serves all nineteen cmd25 ids and forwards only the wparam, so the
        // presenter is not told which id fired.
        CmdMessageReceiver.CmdHandler sessionStatusCallback = new CmdMessageReceiver.CmdHandler() {
            @Override
            public void onCommand(SessionCmdBean bean) {
                presenter.sendSessionStatus(bean.getWparam());
            }
        };

        CmdMessageReceiver.CmdHandler captureStatusCallback = new CmdMessageReceiver.CmdHandler() {
            @Override
            public void onCommand(@NonNull SessionCmdBean bean) {
                // Only an lparam of exactly 1 maps to true; 0, 2 or any other value maps to false.
                presenter.sendCaptureStatus(1 == bean.getLparam());
            }
        };

        CmdMessageReceiver.CmdHandler displayStatusCallback = new CmdMessageReceiver.CmdHandler() {
            @Override
            public void onCommand(@NonNull SessionCmdBean bean) {
                // The lparam is passed through unchanged, with no range check here.
                presenter.onDisplayModeChanged(bean.getLparam());
            }
        };

        CmdMessageReceiver.CmdHandler speakerOutputCallback = new CmdMessageReceiver.CmdHandler() {
            @Override
            public void onCommand(@NonNull SessionCmdBean bean) {
                presenter.setSpeakerOutput(bean.getLparam());
            }
        };

        CmdMessageReceiver.CmdHandler audioOutputCallback = new CmdMessageReceiver.CmdHandler() {
            @Override
            public void onCommand(@NonNull SessionCmdBean bean) {
                presenter.setAudioOutput(bean.getLparam());
            }
        };

        CmdMessageReceiver.CmdHandler audioPlaybackCallback = new CmdMessageReceiver.CmdHandler() {
            @Override
            public void onCommand(SessionCmdBean bean) {
                // Registered for both cmd31 ids; a wparam of 1 means muted and every other value
                // means not muted.
                presenter.setAudioMuted(1 == bean.getWparam());
            }
        };

        CmdMessageReceiver.CmdHandler audioRoutingCallback = new CmdMessageReceiver.CmdHandler() {
            @Override
            public void onCommand(SessionCmdBean bean) {
                // Shared by both cmd37 ids; a wparam of 1 gives true and anything else gives
                // false.
                presenter.setAudioRouting(1 == bean.getWparam());
            }
        };

        // Twenty-nine ids are registered in all, and onSessionStopped removes the same
        // twenty-nine, so the two lists must be edited together.
        cmdReceiver.registerHandler(cmd32Index5, displayStatusCallback);
        cmdReceiver.registerHandler(cmd29Index4, audioOutputCallback);
        cmdReceiver.registerHandler(cmd29Index5, speakerOutputCallback);
        cmdReceiver.registerHandler(cmd25Index0, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index1, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index2, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index3, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index5, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index4, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index7, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index6, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index18, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index8, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index9, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index12, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index13, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index10, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index11, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd17Index7, captureStatusCallback);
        cmdReceiver.registerHandler(cmd31Index0, audioPlaybackCallback);
        cmdReceiver.registerHandler(cmd31Index1, audioPlaybackCallback);
        cmdReceiver.registerHandler(cmd37Index1, audioRoutingCallback);
        cmdReceiver.registerHandler(cmd37Index0, audioRoutingCallback);
        cmdReceiver.registerHandler(cmd25Index17, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index15, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index16, sessionStatusCallback);
        cmdReceiver.registerHandler(cmd25Index14, sessionStatusCallback);

        // Runs only after every handler is registered, so no registration happens from this method
        // while the receiver is running.
        ThreadHelper.execute(cmdReceiver);
    }

    @Override
    public void unbindSession(CmdMessageReceiver cmdReceiver, SessionViewCallback presenter) {
        logger.trace("");
        if (null == cmdReceiver) {
            logger.warn("CmdMessageReceiver NPE");
            return;
        }
        // The two instances behave the same; they differ only in the ids they are registered for
        // (cmd16/cmd24 Index1 versus Index0).
        ModeCmdCallback connectCandle = new ModeCmdCallback(presenter);
        ModeCmdCallback connectKeyboard = new ModeCmdCallback(presenter);
        cmdReceiver.registerHandler(cmd16Index1, connectCandle);
        cmdReceiver.registerHandler(cmd16Index0, connectKeyboard);
        cmdReceiver.registerHandler(cmd24Index1, connectCandle);
        cmdReceiver.registerHandler(cmd24Index0, connectKeyboard);
    }

    @Override
    public void onSessionStarted(CmdMessageReceiver cmdReceiver) {
        logger.trace("");
        if (null == cmdReceiver) {
            logger.warn("CmdMessageReceiver NPE");
            return;
        }
        // Removes exactly the four ids that unbindSession registered; the other handlers stay in
        // place.
        cmdReceiver.unregisterHandler(cmd16Index1);
        cmdReceiver.unregisterHandler(cmd16Index0);
        cmdReceiver.unregisterHandler(cmd24Index1);
        cmdReceiver.unregisterHandler(cmd24Index0);
    }

    @Override
    public void onSessionStopped(CmdMessageReceiver cmdReceiver) {
        logger.trace("");
        if (null == cmdReceiver) {
            logger.warn("CmdMessageReceiver NPE");
            return;
        }
        cmdReceiver.unregisterHandler(cmd17Index1);
        cmdReceiver.unregisterHandler(cmd17Index4);
        cmdReceiver.unregisterHandler(cmd32Index5);
        cmdReceiver.unregisterHandler(cmd29Index4);
        cmdReceiver.unregisterHandler(cmd29Index5);
        cmdReceiver.unregisterHandler(cmd25Index0);
        cmdReceiver.unregisterHandler(cmd25Index1);
        cmdReceiver.unregisterHandler(cmd25Index2);
        cmdReceiver.unregisterHandler(cmd25Index3);
        cmdReceiver.unregisterHandler(cmd25Index5);
        cmdReceiver.unregisterHandler(cmd25Index4);
        cmdReceiver.unregisterHandler(cmd25Index7);
        cmdReceiver.unregisterHandler(cmd25Index6);
        cmdReceiver.unregisterHandler(cmd25Index18);
        cmdReceiver.unregisterHandler(cmd25Index9);
        cmdReceiver.unregisterHandler(cmd25Index8);
        cmdReceiver.unregisterHandler(cmd25Index13);
        cmdReceiver.unregisterHandler(cmd25Index12);
        cmdReceiver.unregisterHandler(cmd25Index11);
        cmdReceiver.unregisterHandler(cmd25Index10);
        cmdReceiver.unregisterHandler(cmd17Index7);
        cmdReceiver.unregisterHandler(cmd31Index0);
        cmdReceiver.unregisterHandler(cmd31Index1);
        cmdReceiver.unregisterHandler(cmd37Index1);
        cmdReceiver.unregisterHandler(cmd37Index0);
        cmdReceiver.unregisterHandler(cmd25Index17);
        cmdReceiver.unregisterHandler(cmd25Index15);
        cmdReceiver.unregisterHandler(cmd25Index16);
        cmdReceiver.unregisterHandler(cmd25Index14);

        // Called only after every handler has been removed, so the cancellation runs with no
        // handlers left registered.
        try {
            cmdReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            logger.error("SessionCmdReceiverModelImpl stop exception:\n", e);
            // The interrupt flag is restored so that callers further up can still see the
            // interruption after it is logged.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Inner class that chooses a presenter call from the wparam and a KeyboardType from the
     * lparam.
     */
    private class ModeCmdCallback implements
            CmdMessageReceiver.CmdHandler {
        /**
         * May be null, in which case commands are decoded and then dropped.
         */
        private final SessionViewCallback presenter;

        public ModeCmdCallback(SessionViewCallback presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onCommand(SessionCmdBean sessionCmdBean) {
            // Only a wparam of 1 takes the clipboard path; every other value takes the profile
            // path.
            boolean connect = sessionCmdBean.getWparam() == 1;
            // The lparam indexes the enum's declaration order, so 0 gives the first constant. A
            // negative or too-large value throws ArrayIndexOutOfBoundsException, and because this
            // lookup runs before the presenter null check it throws even when the presenter is
            // null.
            ToolbarControl.KeyboardType keyboardType = ToolbarControl.KeyboardType.values()[sessionCmdBean.getLparam()];
            if (presenter != null) {
                if (connect) {
                    presenter.sendClipboardEvent(keyboardType);
                } else {
                    presenter.sendProfileEvent(keyboardType);
                }
            }
        }
    }
}
