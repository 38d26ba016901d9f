/*
 * Runs a remote session as an Android service. Same-process clients bind through LocalBinder, and
 * their start, stop and messenger requests are posted to one HandlerThread so that they run in
 * order. Starting a session sets up a command receiver and a data receiver, with handlers for
 * keyboard, control-status, multitouch, no-control and clipboard messages, plus a thread that
 * blocks until native code reports the session's end. Each of these events, and each streamer
 * callback, becomes a Message with a numeric what code, and a copy goes to every registered
 * Messenger. Service and session state changes are broadcast to callbacks held in
 * RemoteCallbackLists.
 */
package com.galsario.remote;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.helper.SessionHelper;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.NamedThread;
import com.galsario.remote.utils.thread.ThreadHelper;

import app.session.command.SessionCommandHandler;
import session.control.ToolbarControl;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionService extends Service {
    private static final Logger logger = LoggerFactory
            .getLogger("ST-Main");

    /**
     * Both are set in onCreate from a new HandlerThread. They are volatile because binder calls
     * read them from other threads.
     */
    private volatile Looper looper;
    private volatile Handler handler;

    /**
     * Both states change only through setServiceState and setSessionState, which notify callbacks
     * only when the value differs.
     */
    private ServiceState serviceState = ServiceState.STOP;
    private SessionState sessionState = SessionState.STOP;

    private StreamerController streamerController;
    /**
     * Watches for the current session's end. It is replaced on each startSession and interrupted
     * by stopSession.
     */
    private WaitCloseThread waitCloseThread;

    private CmdMessageReceiver cmdChannel;
    private DataMessageReceiver dataChannel;
    private SessionHelper sessionHelper;

    /**
     * Guarded by its own monitor in addMessenger, removeMessenger and sendToMessengers. The
     * ArrayList accepts the same Messenger twice, and that Messenger then receives every message
     * twice.
     */
    ArrayList<Messenger> messengers = new ArrayList<Messenger>();

    public enum ErrorCode {
        ERR_NONE,
        ERR_CONNECTION_LOST,
        ERR_CONNECT_CANCEL,
        ERR_CONNECT_REJECT,
    }

    public enum ServiceState {
        STARTING,
        STARTED,
        STOPPING,
        STOP,
    }

    public enum SessionState {
        STOP,
        START,
    }

    public interface ServiceStateCallback extends IInterface {
        void onServiceState(ServiceState state, int code);
    }

    public interface SessionStateCallback extends IInterface {
        void onSessionState(SessionState state, int code);
    }

    private final RemoteCallbackList<ServiceStateCallback> statusCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<SessionStateCallback> sessionCallbacks = new RemoteCallbackList<>();

    public interface SessionControl {
        void registerStatusCallback(ServiceStateCallback callback);
        void unregisterStatusCallback(ServiceStateCallback callback);
        void registerSessionCallback(SessionStateCallback callback);
        void unregisterSessionCallback(SessionStateCallback callback);

        void registerHotkeys();
        void unregisterHotkeys();

        void registerMessenger(Messenger messenger);
        void unregisterMessenger(Messenger messenger);

        void postStart();
        void postStop();

        CmdMessageReceiver getCmdChannel();
        DataMessageReceiver getDataChannel();
    }

    /**
     * Dispatches on what: 1 launches the service and 2 shuts it down. 3 starts a session (arg1 1)
     * or stops one (arg1 2) for the Messenger in obj. Other values are ignored.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            logger.trace("Message:{}", msg.toString());
            switch (msg.what) {
                case 1: {
                    launchService();
                }
                    break;
                case 2: {
                    shutdownService();
                }
                    break;
                case 3: {
                    switch (msg.arg1) {
                        case 1: {
                            startSession((Messenger) msg.obj);
                        }
                            break;
                        case 2: {
                            stopSession((Messenger) msg.obj);
                        }
                            break;
                        default:
                            break;
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }

    private class ClipboardDataListener implements DataMessageReceiver.DataHandler {
        @Override
        public void onMessage(SessionMessage message) {
        }

        @Override
        public void onData(SessionDataBean dataBean) {
            // Reads dataLength bytes from the native data channel and uses them only if the call
            // returns exactly that count. The UTF-8 text from offset 136 to the end goes on the
            // clipboard. A decoded string shorter than 136 characters makes substring throw, the
            // catch absorbs it, and the clipboard stays unchanged.
            try {
                int dataLength = dataBean.getDataSize();
                logger.debug("clipboard msgType:{}", dataBean.getMsgType());
                byte[] data = new byte[dataLength];
                if (dataLength == JNILib.nativeGetDataChannel(data, dataLength)) {
                    String dataInfo = ByteUtils.bytesToUtf8(data);
                    String text = dataInfo.substring(136, dataInfo.length());
                    setClipboardText(getApplicationContext(), text);
                }
            } catch (Exception e) {
            }
        }
    }

    public class SessionController implements SessionControl {
        @Override
        public void registerStatusCallback(ServiceStateCallback callback) {
            logger.trace("");

            if (null != callback) {
                statusCallbacks.register(callback);
            }

            // A newly registered callback is told the current service state at once, with code 0,
            // instead of waiting for the next change.
            callback.onServiceState(serviceState, 0);
        }

        @Override
        public void unregisterStatusCallback(ServiceStateCallback callback) {
            logger.trace("");

            if (null != callback) {
                // unregister returns false when the callback was not registered, and that case is
                // only logged.
                if (false == statusCallbacks.unregister(callback)) {
                    logger.warn("Remove session callback:{} failed", callback);
                }
            }
        }

        @Override
        public void registerSessionCallback(SessionStateCallback callback) {
            logger.trace("");
            if (null != callback) {
                sessionCallbacks.register(callback);
            }

            // Like status callbacks, a new session callback gets the current session state at
            // once, with code 0.
            callback.onSessionState(sessionState, 0);
        }

        @Override
        public void unregisterSessionCallback(SessionStateCallback callback) {
            logger.trace("");
            if (null != callback) {
                if (false == sessionCallbacks.unregister(callback)) {
                    logger.warn("Remove session callback:{} failed", callback);
                }
            }
        }

        public void addMessenger(Messenger messenger) {
            logger.trace("");
            synchronized (messengers) {
                if (null != messenger) {
                    messengers.add(messenger);
                }
            }
        }

        /**
         * ArrayList.remove drops only the first matching entry, so a Messenger added twice needs
         * two removals.
         */
        public void removeMessenger(Messenger messenger) {
            logger.trace("");
            synchronized (messengers) {
                if (null != messenger) {
                    messengers.remove(messenger);
                }
            }
        }

        @Override
        public void postStart() {
            SessionService.this.postStart();
        }

        @Override
        public void postStop() {
            SessionService.this.postStop();
        }

        @Override
        public void registerMessenger(Messenger messenger) {
            // Clearing pending what=3 messages first drops any request not yet handled. An
            // unregister right after a register can cancel the start and leave only the stop,
            // which logs "already stopped" and returns false if no session ran.
            handler.removeMessages(3);
            handler.obtainMessage(3, 1, 0, messenger).sendToTarget();
        }

        @Override
        public void unregisterMessenger(Messenger messenger) {
            handler.removeMessages(3);
            handler.obtainMessage(3, 2, 0, messenger).sendToTarget();
        }

        @Override
        public CmdMessageReceiver getCmdChannel() {
            return cmdChannel;
        }

        @Override
        public DataMessageReceiver getDataChannel() {
            return dataChannel;
        }

        /**
         * The same two listeners serve both keyboard command variants: 111 is sent for the on keys
         * and 112 for the off keys. Nothing is registered if no session has created cmdChannel
         * yet.
         */
        @Override
        public void registerHotkeys() {
            logger.trace("");

            HotkeyListener onListener = new HotkeyListener(111);
            HotkeyListener offListener = new HotkeyListener(112);
            if (cmdChannel != null) {
                cmdChannel.registerHandler(SessionService.virtualKeyboardOnCmd, onListener);
                cmdChannel.registerHandler(SessionService.virtualKeyboardOffCmd, offListener);
                cmdChannel.registerHandler(SessionService.virtualKeyboardV2OnCmd, onListener);
                cmdChannel.registerHandler(SessionService.virtualKeyboardV2OffCmd, offListener);
            }
        }

        @Override
        public void unregisterHotkeys() {
            logger.trace("");
            // Needs the cmdChannel created by an earlier startSession.
            cmdChannel.unregisterHandler(virtualKeyboardOnCmd);
            cmdChannel.unregisterHandler(virtualKeyboardOffCmd);
            cmdChannel.unregisterHandler(virtualKeyboardV2OnCmd);
            cmdChannel.unregisterHandler(virtualKeyboardV2OffCmd);
        }
    }

    /**
     * Forwards a keyboard command to the messengers under its msgWhat, with the KeyboardType that
     * lparam picks placed in obj.
     */
    private class HotkeyListener implements CmdMessageReceiver.CmdHandler {
        private int msgWhat;

        public HotkeyListener(int msgWhat) {
            super();
            this.msgWhat = msgWhat;
        }

        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            if (1 == cmdBean.getWparam()) {
            }

            final ToolbarControl.KeyboardType[] kinds = ToolbarControl.KeyboardType.values();
            final int param = cmdBean.getLparam();
            // param indexes KeyboardType by ordinal, so that enum's order is part of the protocol.
            // Values out of range are dropped.
            if (param < 0 || param >= kinds.length) {
                logger.warn("Unknown hotkey kind:{}", param);
                return;
            }

            // Created with no target; sendToMessengers sends a separate copy to each messenger.
            Message msg = Message.obtain(null, msgWhat);
            msg.obj = kinds[param];
            sendToMessengers(msg);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Hands same-process clients the SessionController. onBind returns this binder for every
     * intent.
     */
    public class LocalBinder extends Binder {
        public SessionControl getService() {
            return controller;
        }
    }

    private SessionController controller = new SessionController();
    private final IBinder binder = new LocalBinder();

    /**
     * Maps streamer events to what codes: 123 for size (width in arg1, height in arg2), 122 for
     * the connected flag and 124 for the toggle. Booleans are sent as 1 or 0.
     */
    private StreamerController.StreamerListener streamerListener = new StreamerController.StreamerListener() {
        @Override
        public void onSize(int width, int height) {
            logger.trace("");
            Message msg = Message.obtain(null, 123);
            msg.arg1 = width;
            msg.arg2 = height;
            sendToMessengers(msg);
        }

        @Override
        public void onFlag(boolean connected) {
            logger.trace("");
            Message msg = Message.obtain(null, 122);
            msg.arg1 = connected ? 1 : 0;
            sendToMessengers(msg);
        }

        @Override
        public void onToggle(boolean on) {
            logger.trace("");
            Message msg = Message.obtain(null, 124);
            msg.arg1 = on ? 1 : 0;
            sendToMessengers(msg);
        }
    };

    /**
     * Blocks in nativeSessionStatusWait until native code returns a status, then reports it under
     * what 200 with the mapped error code in arg1. If the thread was interrupted in the meantime,
     * by stopSession or a new startSession, nothing is sent.
     */
    private class WaitCloseThread extends NamedThread {

        @Override
        public void run() {
            logger.info("+");
            final int ret = JNILib.nativeSessionStatusWait();
            if (!isInterrupted()) {
                // Values not listed keep 2, and 0 also leaves it at 2. Example: -3 sends arg1 1,
                // and -5 sends 0.
                int errorCode = 2;
                switch (ret) {
                    case -5:
                        errorCode = 0;
                        logger.info("ret=<SWITCH_USER>");
                        break;
                    case -4:
                        errorCode = 6;
                        logger.info("ret=<PAUSE>, need reconnect antomatically");
                        break;
                    case -3:
                        errorCode = 1;
                        logger.info("ret=<DROP>, show connection lost dialog");
                        break;
                    case -2:
                        errorCode = 2;
                        logger.info("ret=<CANCEL>");
                        break;
                    case 0:
                        logger.info("ret=<SESSION>");
                        break;
                }

                Message msg = Message.obtain(null, 200);
                msg.arg1 = errorCode;
                sendToMessengers(msg);

                logger.info("-");
            }
        }
    }

    /**
     * These keys all use the UAC status command type (25) and differ only in the status value.
     */
    private static final String uacOnCmd = SessionCommandHandler.cmd25Index0;
    private static final String uacOffCmd = SessionCommandHandler.cmd25Index1;
    private static final String terminalDisconnectOnCmd = SessionCommandHandler.cmd25Index2;
    private static final String terminalDisconnectOffCmd = SessionCommandHandler.cmd25Index3;
    private static final String airplayOnCmd = SessionCommandHandler.cmd25Index4;
    private static final String airplayOffCmd = SessionCommandHandler.cmd25Index5;

    /**
     * For both the first and second keyboard command types, the on keys use index 1 and the off
     * keys use index 0.
     */
    private static final String virtualKeyboardOnCmd = SessionCommandHandler.cmd16Index1;
    private static final String virtualKeyboardOffCmd = SessionCommandHandler.cmd16Index0;
    private static final String virtualKeyboardV2OnCmd = SessionCommandHandler.cmd24Index1;

    private static final String virtualKeyboardV2OffCmd = SessionCommandHandler.cmd24Index0;

    /**
     * These are instance fields, registered and unregistered with each session alongside the
     * static keys.
     */
    private final String multitouchCmd = SessionCommandHandler.cmd17Index1;
    private final String noControlCmd = SessionCommandHandler.cmd17Index4;

    /**
     * A key built by SessionDataBean from 0 and 0xFD. Only data messages under this key reach
     * ClipboardDataListener.
     */
    private final String clipboardCmd = SessionDataBean.buildKey(0, 0xFD);

    @Override
    public void onCreate() {
        super.onCreate();
        logger.trace("");

        // sessionHelper is told below when the service and the session start and stop, and it is
        // released in onDestroy.
        sessionHelper = new SessionHelper();
        sessionHelper.init(getApplicationContext(), this);

        streamerController = ((SessionApplication) getApplication())
                .getStreamerController();

        // Requests posted through handler run on this single thread, one after another, away from
        // the main thread.
        HandlerThread thread = new HandlerThread("AppServiceHandler");
        thread.start();
        this.looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            if (null != action) {
                logger.trace("action:{}", action);
                switch (action) {
                    default:
                        break;
                }
            }
        }

        // START_STICKY asks Android to recreate the service if its process is killed while the
        // service is started. No action is acted on.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        logger.trace("+");
        super.onDestroy();

        // shutdownService runs directly here, not through handler. Quitting the looper afterwards
        // drops any requests still queued.
        sessionHelper.release();

        shutdownService();

        this.looper.quit();
        logger.trace("-");
    }

    private void postStart() {
        logger.trace("");
        // Removing a pending what=1 message first collapses repeated start requests into one
        // queued message; postStop does the same for what=2.
        handler.removeMessages(1);
        handler.obtainMessage(1).sendToTarget();
    }

    private void postStop() {
        logger.trace("");
        handler.removeMessages(2);
        handler.obtainMessage(2).sendToTarget();
    }

    /**
     * Returns false only when the state is already STARTED; from any other state it broadcasts
     * STARTING and then STARTED. Calling startService on itself keeps the service running after
     * clients unbind, until stopSelf in shutdownService.
     */
    private boolean launchService() {
        logger.trace("+");
        boolean result = true;

        if (ServiceState.STARTED == serviceState) {
            logger.trace("- service already started");
            result = false;
        } else {

            setServiceState(ServiceState.STARTING);

            Intent intent = new Intent(this, SessionService.class);
            startService(intent);

            setServiceState(ServiceState.STARTED);

            if (null != sessionHelper) {
                sessionHelper.onServiceStarted();
            }

            logger.trace("-");
        }

        return result;
    }

    /**
     * Returns false when the state is already STOP. Otherwise it broadcasts STOPPING and then
     * STOP, tells sessionHelper and stops the service with stopSelf.
     */
    private boolean shutdownService() {
        logger.trace("+");
        boolean result = true;

        if (serviceState == ServiceState.STOP) {
            logger.trace("- service stopped");
            result = false;
        } else {
            setServiceState(ServiceState.STOPPING);

            setServiceState(ServiceState.STOP);

            if (null != sessionHelper) {
                sessionHelper.onServiceStopped();
            }

            stopSelf();

            logger.trace("-");
        }

        return result;
    }

    /**
     * The messenger is added even when a session is already running, so a later client still gets
     * events. In that case the call returns false without rebuilding anything.
     */
    private boolean startSession(Messenger messenger) {
        logger.trace("+");
        boolean result = true;

        controller.addMessenger(messenger);

        if (SessionState.START == sessionState) {
            logger.error("- session already started");
            result = false;
        } else {
            streamerController.setListener(streamerListener);

            // A new receiver is built for each session; stopSession cancels the previous one.
            cmdChannel = new CmdMessageReceiver();
            cmdChannel.registerHandler(multitouchCmd, new CmdMessageReceiver.CmdHandler() {
                @Override
                public void onCommand(SessionCmdBean cmdBean) {
                    Message msg = Message.obtain(null, 106);
                    sendToMessengers(msg);
                }
            });
            cmdChannel.registerHandler(noControlCmd, new CmdMessageReceiver.CmdHandler() {
                @Override
                public void onCommand(SessionCmdBean cmdBean) {
                    logger.trace("STREAMER_REQ_TYPE_NO_CONTROL");
                    Message msg = Message.obtain(null, 121);
                    sendToMessengers(msg);
                }
            });

            // One handler serves all six UAC, terminal-disconnect and airplay keys. It forwards
            // wparam as arg1 under what 119, so clients see only wparam and not which key fired.
            CmdMessageReceiver.CmdHandler controlStatusListener = new CmdMessageReceiver.CmdHandler() {
                @Override
                public void onCommand(SessionCmdBean cmdBean) {
                    Message msg = Message.obtain(null, 119);
                    msg.arg1 = cmdBean.getWparam();
                    sendToMessengers(msg);
                }
            };
            cmdChannel.registerHandler(uacOnCmd, controlStatusListener);
            cmdChannel.registerHandler(uacOffCmd, controlStatusListener);
            cmdChannel.registerHandler(terminalDisconnectOnCmd, controlStatusListener);
            cmdChannel.registerHandler(terminalDisconnectOffCmd, controlStatusListener);
            cmdChannel.registerHandler(airplayOnCmd, controlStatusListener);
            cmdChannel.registerHandler(airplayOffCmd, controlStatusListener);

            // All these handlers are registered before the receiver goes to ThreadHelper.execute,
            // so it starts with its full set. Hotkey handlers come later, through registerHotkeys.
            ThreadHelper.execute(cmdChannel);

            dataChannel = new DataMessageReceiver();
            dataChannel.registerHandler(clipboardCmd, new ClipboardDataListener());

            ThreadHelper.execute(dataChannel);

            // Interrupting an older watcher keeps it from reporting a result that belongs to an
            // earlier session.
            if (null != waitCloseThread) {
                logger.warn("WaitCloseThread interrupt again");
                waitCloseThread.interrupt();
            }
            waitCloseThread = new WaitCloseThread();
            waitCloseThread.start();

            setSessionState(SessionState.START);

            if (null != sessionHelper) {
                sessionHelper.onSessionStarted();
            }

            logger.trace("-");
        }
        return result;
    }

    /**
     * The messenger is removed even when no session is running. Otherwise teardown runs in this
     * order: streamer listener cleared, handlers removed, receivers cancelled, watcher
     * interrupted, then STOP broadcast.
     */
    private boolean stopSession(Messenger messenger) {
        logger.trace("+");
        boolean result = true;

        controller.removeMessenger(messenger);

        if (SessionState.STOP == sessionState) {
            logger.error("- session already stopped");
            result = false;
        } else {
            streamerController.setListener(null);

            if (null != cmdChannel) {
                cmdChannel.unregisterHandler(multitouchCmd);

                cmdChannel.unregisterHandler(noControlCmd);

                cmdChannel.unregisterHandler(uacOnCmd);
                cmdChannel.unregisterHandler(uacOffCmd);
                cmdChannel.unregisterHandler(terminalDisconnectOnCmd);
                cmdChannel.unregisterHandler(terminalDisconnectOffCmd);
                cmdChannel.unregisterHandler(airplayOnCmd);
                cmdChannel.unregisterHandler(airplayOffCmd);

                cmdChannel.cancel(true);
            }

            if (null != dataChannel) {
                dataChannel.unregisterHandler(clipboardCmd);
                dataChannel.cancel(true);
            }

            // interrupt sets the flag that the watcher checks after the native wait returns, so
            // the end of a session stopped here is not reported under what 200.
            waitCloseThread.interrupt();

            setSessionState(SessionState.STOP);

            if (null != sessionHelper) {
                sessionHelper.onSessionStopped();
            }

            logger.trace("-");

        }
        return result;
    }

    /**
     * Every service-state broadcast carries code 0. beginBroadcast and finishBroadcast must be
     * paired, because RemoteCallbackList allows only one broadcast at a time.
     */
    private void setServiceState(ServiceState state) {
        if (serviceState != state) {
            serviceState = state;
            int N = statusCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                statusCallbacks.getBroadcastItem(i).onServiceState(state, 0);
            }
            statusCallbacks.finishBroadcast();
        }
    }

    private void setSessionState(SessionState state) {
        setSessionStateWithError(state, ErrorCode.ERR_NONE.ordinal());
    }

    /**
     * setSessionState passes ERR_NONE's ordinal, 0. The error code reaches callbacks only when the
     * state actually changes.
     */
    private void setSessionStateWithError(SessionState state, int errorCode) {
        if (sessionState != state) {
            sessionState = state;
            int N = sessionCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                sessionCallbacks.getBroadcastItem(i).onSessionState(state, errorCode);
            }
            sessionCallbacks.finishBroadcast();
        }
    }

    /**
     * Each messenger gets its own copy of the Message, as a queued Message can't be sent again.
     * RemoteException and IllegalStateException are caught per messenger, so one failure does not
     * stop delivery to the rest.
     */
    private void sendToMessengers(Message msg) {
        // Holding the lock while sending keeps addMessenger and removeMessenger from changing the
        // list mid-loop, which would throw ConcurrentModificationException.
        synchronized (messengers) {
            for (Messenger messenger : messengers) {
                try {
                    messenger.send(Message.obtain(msg));
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the current clipboard text to native code. If the clipboard holds no text, toString
     * throws, and the catch absorbs it.
     */
    public static void sendClipboard(Context context) {
        try {
            ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            JNILib.nativeSendClipboardData(c.getText().toString());
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the primary clip with plain text under a null label.
     */
    public static void setClipboardText(Context context, String text) {
        try {
            ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText(null, text);
            c.setPrimaryClip(data);
        } catch (Exception e) {
        }
    }
}
