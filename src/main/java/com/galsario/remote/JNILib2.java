/*
 * Java side of a JNI bridge to the native library "iris-jni", carrying calls both ways between app
 * code and native remote sessions. Outgoing calls go through public wrappers that mostly check
 * nativePtr, which initialize sets and deinitialize clears, before forwarding to a private native
 * method. Incoming calls arrive at @Keep methods that native code invokes. Factory callbacks ask
 * the SessionListener for a sink or client and return a JNI wrapper around it. Builder, add,
 * remove, status and command callbacks are moved onto the Looper thread through handler, while
 * data, clipboard and message callbacks reach the listener on the calling thread.
 */
package com.galsario.remote;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.galsario.remote.audio.AudioClient;
import com.galsario.remote.audio.AudioClientJniImpl;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.AudioSink2;
import com.galsario.remote.audio.mic.RedirectMicListener;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.TouchInputEvent;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.filemanager.FileManagerJniImpl;
import com.galsario.remote.filemanager.FileUtils;
import com.galsario.remote.filemanager.FileUtilsJni;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.builder.EventListener;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.input.stylus.SessionStylusBean;
import com.galsario.remote.ssh.SshClient;
import com.galsario.remote.ssh.SshClientJni;
import com.galsario.remote.usb.UsbVhciJni;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.VideoSinkJniImpl;
import com.galsario.remote.video.stream.VideoSink;
import com.galsario.usb.Vhci;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Handler.Callback so the handler can be built with this as its callback. Everything
 * this class posts is a Runnable, which Handler runs directly without going through handleMessage.
 */
public class JNILib2 extends Binder implements Handler.Callback {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    static {
        try {
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            LOG.error("Failed to load native library\n", e);
        }
        try {
            // Runs after the load attempt. If loading failed, this call throws
            // UnsatisfiedLinkError, and the next catch logs it.
            nativeClassInitialize();
        } catch (UnsatisfiedLinkError e) {
            LOG.error("nativeClassInitialize UnsatisfiedLinkError:\n", e);
        } catch (Exception e) {
            LOG.error("nativeClassInitialize exception:\n", e);
        }
    }

    private static native void nativeClassInitialize();

    @Deprecated
    private native boolean nativeAudioGetShortArray(long sessionId, short[] buf, long offsetInShorts);

    @Deprecated
    private native boolean nativeAudioInit(long sessionId, AudioFormatBean bean);

    @Deprecated
    private native void nativeAudioClose(long sessionId);

    private native void nativeAudioPause(long sessionId);

    private native void nativeAudioResume(long sessionId);

    @Keep
    private AudioClient createAudioClient(long sessionId, int streamId) {
        LOG.trace("");
        AudioSink2 audioSink = listener.provideAudioSource(sessionId, streamId);
        return new AudioClientJniImpl(audioSink);
    }

    private native void nativeRegisterAudioClient(long sessionId, int streamId);

    private native void nativeUnregisterAudioClient(long sessionId, int streamId);

    @Keep
    private FileClient.Client createFileClient(long sessionId) {
        LOG.trace("sessionId:{}", sessionId);
        final FileManagerJniImpl jniClient = new FileManagerJniImpl();
        listener.provideFileClient(sessionId, jniClient);
        return jniClient;
    }

    @Keep
    private FileUtils.Client createFileUtils(long sessionId) {
        LOG.trace("sessionId:{}", sessionId);
        final FileUtils fileUtils = listener.provideFileUtils(sessionId);
        return new FileUtilsJni(fileUtils);
    }

    @Keep
    private SshClient createSshClient(long sessionId) {
        LOG.trace("sessionId:{}", sessionId);
        final SshClientJni sshClientJni = new SshClientJni();
        listener.provideSshClient(sessionId, sshClientJni);
        return sshClientJni;
    }

    @Keep
    private UsbVhciJni createUsbVhci(long sessionId) {
        LOG.info("sessionId:{}", sessionId);
        final UsbVhciJni usbVhciJni = new UsbVhciJni();
        listener.provideUsbVhci(sessionId, usbVhciJni);
        return usbVhciJni;
    }

    private native void nativeRegisterVideoClient(long sessionId);

    private native void nativeUnregisterVideoClient(long sessionId);

    @Keep
    private VideoSinkJniImpl createVideoClient(long sessionId) {
        LOG.trace("");
        VideoSink sink = listener.provideVideoStream(sessionId);
        return new VideoSinkJniImpl(sink);
    }

    /**
     * Static and Context-based, so it can run before any instance exists. verify exposes its
     * result, and verifyNative discards it.
     */
    private static native int nativeVerify(Context context);

    /**
     * Its return value becomes nativePtr. Zero is treated everywhere as "not initialized".
     */
    private native long nativeInitialize();

    private native void nativeDeinitialize();

    private native long nativeConnectToServer(ServerBean bean, SessionConnectOption option, long callbackPtr, ClientInfoBean clientInfoBean);

    private native int nativeDisconnectFromServer(long sessionId);

    private native void nativeConfigMeshRelay(long sessionId, @NonNull RelayInfo relayInfo);

    private native void nativeSetSessionOption(long sessionId, int option, int value);

    private native void nativeSendChatMessage(long sessionId, String text);

    private native void nativeSendClipboard2(long sessionId, SessionClipData[] data);

    private native void nativeSendDataCmpt(long sessionId, String val);

    private native boolean nativeSessionDataRead(long sessionId, SessionDataBean outFrame);

    private native boolean nativeSessionDataSend(long sessionId, SessionDataBean outFrame);

    private native boolean nativeConnectorAuth(long sessionId, ServerBean bean, SessionConnectOption option);

    private native boolean nativeSessionCmdRead(long sessionId, SessionCmdBean outResult);

    private native boolean nativeSessionCmdSend(long sessionId, SessionCmdBean result);

    private native void nativeGetBenchmark(long sessionId, BenchmarkBean outBenchmark);

    private native void nativeSendKeyboardEvent(long sessionId, SessionKeyPacket packet);


    private native void nativeSendMouseEvent(long sessionId, int positionX, int positionY, int buttonState);

    private native void nativeSendStylusEvent(long sessionId, SessionStylusBean bean);

    private native void nativeSendDataCommand(long sessionId, String val);

    private native void nativeSendProfileData(long sessionId, int type, String value);

    private native void nativeOrderVideoToken(long sessionId, int cc);

    private native void nativeRequestVideoIDR(long sessionId, int streamId);

    private native void nativeSetOption(int option, int value);

    private native void nativeSetOptionString(int option, String value);

    private native void nativeSetProxy(String type, int port, String handler);

    private native void nativeSwitchDisplays(long sessionId, int[] displays, int layout_width, int layout_height);

    private native void nativeSwitchAudioQuality(long sessionId, AudioFormat audioFormat);

    private native void nativeStart(int protocol);

    private native void nativeStop();

    private native void nativeSessionStart(long sessionId);

    private native void nativeSessionPause(long sessionId);

    private native void nativeSessionResume(long sessionId);

    private native void nativeSessionPauseVideo(long sessionId, int streamId);

    private native void nativeSessionResumeVideo(long sessionId, int streamId);

    private native boolean nativeSessionStop(long sessionId, int reason);

    private native void nativeSendJoystickEvent(long sessionId, int action, long timeMs, long syncId);

    private native void nativeSendRedirectMic(long sessionId, ByteBuffer buffer, int len);

    private native void nativeSendVoice(long sessionId, ByteBuffer buffer, int len);

    @Keep
    private List<String> getLocalAddressList() {
        List<String> list = new ArrayList<>();
        for (InetAddress address : NetworkUtils.getIpAddresses()) {
            list.add(address.getHostAddress());
        }
        return list;
    }

    /**
     * Null when the test constructor is used, in which case onRedirectMicStatusChanged drops
     * status updates.
     */
    private final RedirectMicListener redirectMicListener;


    /**
     * Receives decoded text from both handleSessionDataChat and onChatMessage. While it is null,
     * chat text is logged and then discarded.
     */
    private EventListener chatListener;

    public void setChatListener(EventListener eventListener) {
        chatListener = eventListener;
    }


    @Keep
    private long nativePtr;

    /**
     * These values are compared against the native status codes in onSessionStatusChanged and
     * dispatchSessionStatus.
     */
    public interface ConstantsHolder {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;
        int VALUE_4 = 4;
        int VALUE_5 = 5;

        /**
         * SOURCE retention means the compiler drops this annotation, so it never exists at
         * runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface SourceOnlyMarker {

        }
    }

    @VisibleForTesting
    public JNILib2(Looper looper, SessionListener listener, Context context) {
        this.handler = new Handler(looper, this);
        this.listener = listener;
        this.redirectMicListener = null;
        // Verification runs during construction, so an unloaded native library shows up as an
        // UnsatisfiedLinkError here.
        verifyNative(context);
    }

    /**
     * Discards the result of nativeVerify. Callers that need the value use verify instead.
     */
    private static void verifyNative(Context context) {
        nativeVerify(context);
    }

    public JNILib2(Looper looper, SessionListener listener, Context context, @NonNull RedirectMicListener redirectMicListener) {
        this.handler = new Handler(looper, this);
        this.listener = listener;
        this.redirectMicListener = redirectMicListener;
        verifyNative(context);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    public static int verify(Context context) {
        return nativeVerify(context);
    }

    /**
     * Bound to the Looper passed to the constructor. Its thread is the one the listener callbacks
     * below are moved onto.
     */
    final private Handler handler;

    /**
     * Some methods are called on the handler's Looper thread (builder status, session add and
     * remove, session status, commands). The handle* data, clipboard, message and provide*
     * callbacks run on whatever thread native uses.
     */
    public interface SessionListener {

        // mesh
        void onRequestMeshRelay2(long sessionId, RelayInfo relay);

        // session
        void onBuilderStatus(long sessionId, int status, SessionBuilder.BuilderError2 errorCauseCode, ServerInfoBean serverInfoBean,
                             @Nullable ConnBenchmark connBenchmark);

        void onBuilderMsg(long sessionId, int msg, long serialId);

        void onSessionStarted(long sessionId);

        void onSessionPaused(long sessionId);

        void onSessionStopped(long sessionId);

        void onSessionCleanup(long sessionId);

        void onSessionEnded();

        void onSessionBenchmark(long sessionId, @NonNull SessionEof eof);

        void onSessionDataProfile(long sessionId, byte[] src);

        void onSessionDataChat(long sessionId, byte[] src);

        void onSessionDataFileUpload(long sessionId, byte[] targetPath, byte[] src, long offset, long size, int queueIndex);

        void onSessionDataFileDownload(long sessionId, byte[] targetPath, byte[] src, long offset, long size, int queueIndex);

        void onSessionDataCmpt(long sessionId, byte[] src);

        VideoSink provideVideoStream(long sessionId);

        AudioSink2 provideAudioSource(long sessionId, int streamId);

        void provideFileClient(long sessionId, FileClient.Client fc);

        FileUtils provideFileUtils(long sessionId);

        void provideSshClient(long sessionId, SshClient sshClient);

        void provideUsbVhci(long sessionId, Vhci client);

        void onSessionAdded(long sessionId, ServerInfoBean serverInfoBean);

        void onSessionRemoved(long sessionId);

        void onSessionDataCursorUpdate(long sessionId, int cursorWidth, int cursorHeight, byte[] buf);

        void onSessionDataCommand(long sessionId, byte[] src);

        void onSessionMsg(long sessionId, int id, long status);

        void onSessionDataPush(long sessionId, int type, byte[] data);

        void onSessionCommand(long sessionId, SessionCmdBean result);

        void onClipboard2StatusChanged2(long sessionId, long clipDataArraySn,
                                        int clipDataIndex, int status);

        int onClipboardDescription(long sessionId, long clipDataArraySn, int clipDataTotal);

        void onSessionClipboard(long sessionId, long clipDataArraySn, SessionClipData[] data);
    }

    // Called from native code
    @Keep
    public void onBuilderStatusChanged(
            long sessionId,
            int status,
            int errorCauseCode,
            ServerInfoBean serverInfoBean,
            @Nullable ConnBenchmark connBenchmark) {
        // errorCauseCode is an ordinal into BuilderError2. For example, 0 maps to the first
        // constant. A negative or too-large code throws ArrayIndexOutOfBoundsException, which is
        // caught and logged, and warnCause stays null.
        SessionBuilder.BuilderError2 warnCause = null;
        try {
            warnCause = SessionBuilder.BuilderError2.values()[errorCauseCode];
        } catch (Exception e) {
            LOG.error("MSG_SESSION_BUILDER invalid error:{} exception:\n", errorCauseCode, e);
        }


        final SessionBuilder.BuilderError2 warnError = warnCause;
        // If native is already on the Looper thread, the listener is called at once, which keeps
        // ordering with other work on that thread. Otherwise the call is posted to run later.
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            notifyBuilderStatus(sessionId, status, warnError, serverInfoBean, connBenchmark);
        } else {
            handler.post(() -> notifyBuilderStatus(sessionId, status, warnError, serverInfoBean, connBenchmark));
        }
    }

    @Keep
    public void onSessionAdd(long sessionId, final ServerInfoBean serverInfo) {
        // Uses the same thread check as onBuilderStatusChanged, so onSessionAdded always reaches
        // the listener on the Looper thread.
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            notifySessionAdd(sessionId, serverInfo);
        } else {
            handler.post(() -> notifySessionAdd(sessionId, serverInfo));
        }
    }

    @Keep
    public void onSessionRemove(long sessionId) {
        // Same thread handling as onSessionAdd, so add and remove notifications share one thread
        // and stay in post order.
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            notifySessionRemove(sessionId);
        } else {
            handler.post(() -> notifySessionRemove(sessionId));
        }
    }

    @Keep
    public void onSessionStatusChanged(long sessionId, int status, int reason, int srsError, long disconnectCode) {
        // Only status 5 (ConstantsHolder.VALUE_5) builds a SessionEof. For every other status, eof
        // stays null and dispatchSessionStatus does not use it.
        SessionEof eof = null;
        if (ConstantsHolder.VALUE_5 == status) {
            final BenchmarkBean benchmarkBean = new BenchmarkBean();
            // The benchmark is read synchronously on the native thread, before posting, so it
            // reflects native state at the moment of the callback. If nativePtr is 0, getBenchmark
            // returns early and the bean keeps its defaults.
            getBenchmark(sessionId, benchmarkBean);
            eof = new SessionEof.SessionEofBuilder()
                    .setReason(reason)
                    .setSrsError(srsError)
                    .setDisconnectCode(disconnectCode)
                    .setBenchmark(benchmarkBean)
                    .build();
        }

        final SessionEof dispatchEof = eof;
        // Unlike the add and remove callbacks, this always posts, even on the Looper thread, so
        // the listener is never called before this method returns.
        handler.post(() -> dispatchSessionStatus(sessionId, status, dispatchEof));
    }

    private void notifyBuilderStatus(
            long sessionId,
            int status,
            @NonNull SessionBuilder.BuilderError2 warnError,
            @NonNull ServerInfoBean serverInfoBean,
            @Nullable ConnBenchmark connBenchmark) {
        // Runs on the Looper thread. warnError can be null when the native code had no matching
        // BuilderError2 constant.
        LOG.trace("id:{}, status:{}, error:{}", sessionId, status, warnError);
        if (listener != null) {
            listener.onBuilderStatus(sessionId, status, warnError, serverInfoBean, connBenchmark);
        }
    }

    private void dispatchSessionStatus(long sessionId, int status, SessionEof eof) {
        LOG.trace("id:{}, native status:{}", sessionId, status);
        if (listener == null) {
            LOG.warn("mClient should not be null");
            return;
        }

        // Maps native status codes as follows: 1 to started, 2 to stopped, 3 to paused, 5 to
        // benchmark with its SessionEof. For example, status 3 calls onSessionPaused.
        switch (status) {
            case ConstantsHolder.VALUE_1: {
                listener.onSessionStarted(sessionId);
            }
            break;
            case ConstantsHolder.VALUE_2: {
                listener.onSessionStopped(sessionId);
            }
            break;
            case ConstantsHolder.VALUE_3: {
                listener.onSessionPaused(sessionId);
            }
            break;
            case ConstantsHolder.VALUE_5: {
                listener.onSessionBenchmark(sessionId, eof);
            }
            break;
            // Codes 0 and 4, and any unlisted code, are dropped without a listener call.
            default:
                break;
        }
    }

    private void notifySessionAdd(long sessionId, ServerInfoBean bean) {
        LOG.trace("id:{}, session:{}", sessionId, bean);
        if (listener != null) {
            // bean must be non-null, because bean.id is read here and passed on as the session id.
            listener.onSessionAdded(bean.id, bean);
        }
    }

    private void notifySessionRemove(long sessionId) {
        LOG.trace("id:{}", sessionId);
        if (listener != null) {
            listener.onSessionRemoved(sessionId);
        }
    }

    /**
     * Final but may be null. Most callbacks check it, but the factory methods and
     * onRequestMeshRelay dereference it directly.
     */
    private final SessionListener listener;

    @Keep
    private void handleSessionCommand(final long sessionId, final SessionCmdBean result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSessionCommand(sessionId, result);
                }
            }
        });
    }

    public void initialize() {
        // Stores the native handle. If nativeInitialize returns 0, every gated wrapper keeps
        // rejecting calls as though initialize had never run.
        nativePtr = nativeInitialize();
        LOG.info("nativePtr:{}", nativePtr);
    }

    public void deinitialize() {
        // Resetting nativePtr to 0 after nativeDeinitialize makes all later gated calls log and
        // return. A second deinitialize only logs an error.
        LOG.trace("");
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        nativeDeinitialize();
        nativePtr = 0;
    }

    public long connectToServer(ServerBean bean, SessionConnectOption option, long callbackPtr, ClientInfoBean clientInfoBean) {
        // Returns 0 without contacting native when uninitialized. Otherwise it returns whatever
        // nativeConnectToServer produces.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return 0;
        }
        return nativeConnectToServer(bean, option, callbackPtr, clientInfoBean);
    }

    public int disconnectFromServer(long sessionId) {
        // Returns 0 when uninitialized, and the native result otherwise.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return 0;
        }

        return nativeDisconnectFromServer(sessionId);
    }

    public void sendKeyboardEvent(long sessionId, SessionKeyPacket packet) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSendKeyboardEvent(sessionId, packet);
    }

    public void sendMouseEvent(long sessionId, TouchInputEvent event) {
        // A null event is logged and dropped. Otherwise only positionX, positionY and buttonState
        // are unpacked and sent.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        if (event == null) {
            LOG.error("Empty SessionInputControlBean");
            return;
        }

        nativeSendMouseEvent(sessionId, event.positionX, event.positionY, event.buttonState);
    }

    public void sendStylusEvent(long sessionId, SessionStylusBean bean) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSendStylusEvent(sessionId, bean);
    }

    public void sendCmptData(long sessionId, String command) {
        // The command string is logged at trace before it is sent.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        LOG.trace("command:{}", command);
        nativeSendDataCmpt(sessionId, command);
    }

    public void sendCommandData(long sessionId, String command) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        LOG.trace("command:{}", command);
        nativeSendDataCommand(sessionId, command);
    }

    public void sendChatMessage(long sessionId, String chat) {
        if (nativePtr == 0) {
            LOG.error("not initialized");
            return;
        }

        nativeSendChatMessage(sessionId, chat);
    }

    public boolean sendSessionData(long sessionId, SessionDataBean data) {
        // Returns false without a native call when uninitialized. Otherwise it returns the native
        // success flag.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return false;
        }

        return nativeSessionDataSend(sessionId, data);
    }

    public boolean readSessionData(long sessionId, SessionDataBean data) {
        // The bean is an output argument that nativeSessionDataRead fills. The returned boolean is
        // the native result, or false when uninitialized.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return false;
        }

        return nativeSessionDataRead(sessionId, data);
    }

    public void sendClipboard(long sessionId, SessionClipData[] data) {
        // Takes the same native path as sendClipboardText, but sends the caller's whole array.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSendClipboard2(sessionId, data);
    }

    @Deprecated
    public void sendClipboardText(long sessionId, String clipText) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSendClipboard2(sessionId, new SessionClipData[]{SessionClipData.newTextClip(clipText)});
    }

    @Deprecated
    public boolean isVideoFormatSupported(long sessionId, VideoFormat format, int streamId) {
        return false;
    }

    /**
     * Returns 0 for every argument without calling native, and leaves frame and info untouched.
     */
    public int readVideoBuffer(long sessionId, ByteBuffer frame, VideoBufferInfo info, int stream) {
        return 0;
    }

    public void registerAudioClient(long sessionId, int streamId) {
        // Registration is per session and stream id. unregisterAudioClient takes the same pair.
        LOG.trace("");
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeRegisterAudioClient(sessionId, streamId);
    }

    public void unregisterAudioClient(long sessionId, int streamId) {
        LOG.trace("");
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeUnregisterAudioClient(sessionId, streamId);
    }

    public void pauseAudio(long sessionId) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeAudioPause(sessionId);
    }

    public void resumeAudio(long sessionId) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeAudioResume(sessionId);
    }

    @WorkerThread
    public void registerVideoClient(long sessionId) {
        LOG.trace("");
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeRegisterVideoClient(sessionId);
    }

    public void unregisterVideoClient(long sessionId) {
        LOG.trace("");
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeUnregisterVideoClient(sessionId);
    }

    public boolean connectorAuth(long sessionId, ServerBean serverBean, SessionConnectOption option) {
        // Returns false when uninitialized, and the native result otherwise.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return false;
        }

        return nativeConnectorAuth(sessionId, serverBean, option);
    }

    public boolean readSessionCmd(long sessionId, SessionCmdBean result) {
        // Reads into the caller's SessionCmdBean. Returns false without touching it when
        // uninitialized.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return false;
        }

        return nativeSessionCmdRead(sessionId, result);
    }

    public boolean sendSessionCmd(long sessionId, SessionCmdBean result) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return false;
        }

        return nativeSessionCmdSend(sessionId, result);
    }

    public void getBenchmark(long sessionId, BenchmarkBean benchmarkBean) {
        // benchmarkBean is filled by native. When uninitialized, it is returned to the caller
        // unchanged.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeGetBenchmark(sessionId, benchmarkBean);
    }

    @Keep
    private void handleSessionDataChat(long sessionId, byte[] content) {
        String text = ByteUtils.bytesToUtf8(content);
        LOG.trace("id:{} content:{}", sessionId, text);
        if (chatListener != null) {
            chatListener.onEvent(sessionId, text);
        }
    }

    @Keep
    private void handleSessionDataCmpt(long sessionId, byte[] content) {
        if (listener != null) {
            listener.onSessionDataCmpt(sessionId, content);
        }
    }

    @Keep
    private void handleSessionDataProfile(long sessionId, byte[] b) {
        if (listener != null) {
            listener.onSessionDataProfile(sessionId, b);
        }
    }

    @Keep
    private void handleSessionDataPush(long sessionId, int type, byte[] b) {
        if (listener != null) {
            listener.onSessionDataPush(sessionId, type, b);
        }
    }

    @Keep
    private void handleSessionDataCommand(long sessionId, byte[] b) {
        if (listener != null) {
            listener.onSessionDataCommand(sessionId, b);
        }
    }

    @Keep
    private void handleSessionDataFileUpload(long sessionId, byte[] from, byte[] to, long fileSize, long tranSize, int error) {
        LOG.trace("sessionId:{}, src:{}, dst:{}, fileSize:{}, tranSize:{}, status:{}", sessionId, from, to, fileSize, tranSize, error);
        if (listener != null) {
            listener.onSessionDataFileUpload(sessionId, from, to, fileSize, tranSize, error);
        }
    }

    @Keep
    private void handleSessionDataFileDownload(long sessionId, byte[] from, byte[] to, long fileSize, long tranSize, int error) {
        LOG.trace("sessionId:{}, src:{}, dst:{}, fileSize:{}, tranSize:{}, status:{}", sessionId, from, to, fileSize, tranSize, error);
        if (listener != null) {
            listener.onSessionDataFileDownload(sessionId, from, to, fileSize, tranSize, error);
        }
    }

    @Keep
    private void handleSessionDataCursorUpdate(long sessionId, int cursorWidth, int cursorHeight, byte[] data) {
        if (listener != null) {
            listener.onSessionDataCursorUpdate(sessionId, cursorWidth, cursorHeight, data);
        }
    }

    @Keep
    private void handleSessionMsg(long sessionId, int status, long userData) {
        LOG.trace("sessionId:{}, id:{}, option:{}", sessionId, status, userData);
        if (listener != null) {
            listener.onSessionMsg(sessionId, status, userData);
        }
    }

    @Keep
    private void handleBuilderMsg(long sessionId, int msg, long userData) {
        LOG.trace("sessionId:{}, id:{}, option:{}", sessionId, msg, userData);
        if (listener != null) {
            listener.onBuilderMsg(sessionId, msg, userData);
        }
    }

    public void setSessionOption(long sessionId, ClientService.SessionOption type, Object val) {
        // The trace log runs before the initialization check, so rejected calls are still logged.
        LOG.trace("sessionId:{}, option:{}, value:{}", sessionId, type, val);

        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        switch (type) {
            case OPT_ENABLE_MOUSE_CMD_MODE:
            case OPT_ENABLE_KBD_CMD_MODE:
            case OPT_LEGACY_SWITCH_MONITOR: {
                // The enum ordinal is the value sent to native, so reordering
                // ClientService.SessionOption changes what native receives. val must be a
                // non-null Integer. Any other type throws ClassCastException, and null throws
                // NullPointerException on unboxing.
                nativeSetSessionOption(sessionId, type.ordinal(), (Integer) val);
                break;
            }
            // Any SessionOption outside the three handled cases is logged and not sent.
            default:
                LOG.warn("Unknown SessionOption type:{}", type);
                break;
        }
    }


    /**
     * The display option is the legacy monitor switch of the session.
     */
    public void setDisplayOption(long sessionId, int displayOption) {
        setSessionOption(sessionId, ClientService.SessionOption.OPT_LEGACY_SWITCH_MONITOR, displayOption);
    }

    public void setProxy(String host, int port, String credential) {
        // Only host and port are logged. The credential is passed to native but never written to
        // the log.
        LOG.trace("host:{}, port:{}", host, port);
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSetProxy(host, port, credential);
    }


    /**
     * Unlike setSessionOption, this sends type.value rather than the ordinal. value must be a
     * non-null Integer for the same cast reasons.
     */
    public void setOption(ClientService.ClientServiceOptions type, Object value) {
        LOG.trace("option:{}, value:{}", type, value);
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        switch (type) {
            case OPT_BACKGROUND_TIMEOUT:
            case OPT_BACKGROUND_TIMEOUT_CHAT:
            case OPT_BACKGROUND_TIMEOUT_FILE:
            case OPT_BACKGROUND_TIMEOUT_CMPT:
            case OPT_ENABLE_NETWORK_DEGRADATION:
            case OPT_RELAY_SSL_PROBE:
            case OPT_QUIC_TIMEOUT: {
                nativeSetOption(type.value, (Integer) value);
                break;
            }
            default:
                // Options outside the listed seven are logged and not sent.
                LOG.warn("Unknown SessionManagerOption:{}", type);
                break;
        }
    }

    public void switchDisplays(long sessionId, int[] displays, int layoutCols, int layoutRows) {
        // The displays array and both layout numbers are forwarded unchanged.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSwitchDisplays(sessionId, displays, layoutCols, layoutRows);
    }

    public void switchAudioQuality(long sessionId, AudioFormat audioFormat) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSwitchAudioQuality(sessionId, audioFormat);
    }

    public void start(int protocol) {
        // Gated on nativePtr, so initialize must come first.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeStart(protocol);
    }

    public void stop() {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeStop();
    }

    public void startSession(long sessionId) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSessionStart(sessionId);
    }

    public void pauseSession(long sessionId) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSessionPause(sessionId);
    }

    public void resumeSession(long sessionId) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeSessionResume(sessionId);
    }

    public void pauseSessionVideo(long sessionId, int currentId) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSessionPauseVideo(sessionId, currentId);
    }

    public void resumeSessionVideo(long sessionId, int currentId) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSessionResumeVideo(sessionId, currentId);
    }

    public boolean stopSession(long sessionId, int reason) {
        // Returns false when uninitialized, and the native result otherwise.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return false;
        }

        return nativeSessionStop(sessionId, reason);
    }

    public void configMeshRelay(long sessionId, @NonNull RelayInfo relayInfo) {
        // Unlike the other wrappers, this has no nativePtr check, so it calls native even before
        // initialize.
        LOG.trace("");
        nativeConfigMeshRelay(sessionId, relayInfo);
    }


    public void orderVideoToken(long sessionId, int cc) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        // The cc value is forwarded as-is, with no range check on the Java side.
        nativeOrderVideoToken(sessionId, cc);
    }

    public void requestVideoIdr(long sessionId, int streamId) {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeRequestVideoIDR(sessionId, streamId);
    }

    @Keep
    private void onRequestMeshRelay(long sessionId, RelayInfo relay) {
        LOG.trace("sessionId:{}, relay:{}", sessionId, relay);
        listener.onRequestMeshRelay2(sessionId, relay);
    }


    @Keep
    private int onClipboard2Description(long sessionId, long clipDataArraySn, int clipDataTotal) {
        LOG.info("sessionId:{}, timestamp:{}, fmt:{}", sessionId, clipDataArraySn, clipDataTotal);
        if (listener != null) {
            return listener.onClipboardDescription(sessionId, clipDataArraySn, clipDataTotal);
        }
        return -2;
    }

    public void sendRedirectMic(long sessionId, ByteBuffer bytebuff, int len) {
        // The buffer and its length are passed to native separately. Nothing here checks len
        // against the buffer's capacity.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSendRedirectMic(sessionId, bytebuff, len);
    }

    public void sendVoice(long sessionId, ByteBuffer bytebuff, int len) {
        // Same gating and argument handling as sendRedirectMic, but sent through the voice
        // channel.
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        nativeSendVoice(sessionId, bytebuff, len);
    }

    @Keep
    private void onChatMessage(long sessionId, byte[] buf) {
        String chatMsg = ByteUtils.bytesToUtf8(buf);
        LOG.trace("id:{} content:{}", sessionId, chatMsg);
        if (chatListener != null) {
            chatListener.onEvent(sessionId, chatMsg);
        }
    }

    @Keep
    private void onRedirectMicStatusChanged(long sessionId, int status) {
        if (redirectMicListener != null) {
            redirectMicListener.onStatusChanged(sessionId, status);
        }
    }

    @Keep
    private void onClipboard2StatusChanged(long sessionId, long clipDataArraySn,
                                           int clipDataIndex, int status) {
        if (listener != null) {
            listener.onClipboard2StatusChanged2(sessionId, clipDataArraySn, clipDataIndex, status);
        }
    }

    @Keep
    private void handleSessionClipboard2(long sessionId, long clipDataArraySn, SessionClipData[] data) {
        if (listener != null) {
            listener.onSessionClipboard(sessionId, clipDataArraySn, data);
        }
    }
}
