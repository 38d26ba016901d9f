/*
 * Connects Java to a native SSH client. do* commands reach native methods only while nativePtr is
 * non-zero, and are otherwise logged and dropped. Native callbacks arrive through the synchronized
 * on* methods. These forward to the sink or, with no sink, hold the event until setSink replays
 * it. Data events queue in order, while each other kind keeps only its latest event.
 */
package com.galsario.remote.ssh;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshClientJni implements SshClient {

    private final Logger logger = LoggerFactory.getLogger("ST-SSH");

    /**
     * Data events buffered while no sink is set, in arrival order; cleared after replay.
     */
    private final List<SshEvent.DataEvent> pendingEvents = new ArrayList<>();

    private SshClient sink;

    /**
     * Each pending* field holds only the newest event of its kind, and a later event overwrites an
     * earlier one.
     */
    private SshEvent.OscEvent pendingOsc;

    private SshEvent.NotifyEvent pendingNotify;

    private SshEvent.HostVerifyEvent pendingVerify;

    @Keep
    private long nativePtr;

    static {
        // A failure in native class init, such as a missing library, is logged instead of thrown
        // so the class still loads. Commands then stay blocked while nativePtr is zero.
        Logger logger = LoggerFactory.getLogger("ST-SSH");
        try {
            nativeClassInitialize();
        } catch (Throwable e) {
            logger.warn("Failed to initialize SshClientJni:\n", e);
        }
    }

    private boolean isInitialized() {
        return nativePtr != 0;
    }

    private static native void nativeClassInitialize();

    // jni helper
    private native void nativeInput(ByteBuffer buffer, int bytes);

    private native void nativeResizeTerminal(int col, int row);

    private native void nativeHostVerify(boolean accept);

    private native void nativeOscVerify(SshServer server);

    // to jni
    @Override
    public void doSendInput(ByteBuffer buffer, int size) {
        if (!isInitialized()) {
            logger.error("doSendInput --> nativePtr not initialized");
            return;
        }
        nativeInput(buffer, size);
    }

    @Override
    public void doResizeTerminal(int col, int row) {
        if (!isInitialized()) {
            logger.error("doResizeTerminal --> nativePtr not initialized");
            return;
        }
        nativeResizeTerminal(col, row);
    }

    @Override
    public void doVerifyHost(boolean accept) {
        if (!isInitialized()) {
            logger.error("doVerifyHost --> nativePtr not initialized");
            return;
        }
        nativeHostVerify(accept);
    }

    @Override
    public void doVerifyOsc(SshServer server) {
        if (!isInitialized()) {
            logger.error("doVerifyOsc --> nativePtr not initialized");
            return;
        }
        nativeOscVerify(server);
    }

    @Override
    public void finalize() throws Throwable {
        logger.trace("");
        super.finalize();
    }

    // from jni
    @Keep
    @Override
    public synchronized void onData(ByteBuffer data, int len, int code) {
        if (sink != null) {
            sink.onData(data, len, code);
        } else {
            // DataEvent's constructor takes (buffer, length, offset), so this stores code in
            // length and len in offset. The replay in setSink passes offset, then length, which
            // restores onData(data, len, code).
            pendingEvents.add(new SshEvent.DataEvent(data, code, len));
        }
    }

    @Keep
    @Override
    public synchronized void onHostVerify(String fingerprint) {
        logger.trace("fingerprint:{}", fingerprint);
        if (sink != null) {
            sink.onHostVerify(fingerprint);
        } else {
            pendingVerify = new SshEvent.HostVerifyEvent(fingerprint);
        }
    }

    @Keep
    @Override
    public synchronized void onSshServerNotify(boolean success, int error, String message) {
        logger.trace("result:{}, error:{}, message:{}", success, error, message);
        if (sink != null) {
            sink.onSshServerNotify(success, error, message);
        } else {
            pendingNotify = new SshEvent.NotifyEvent(success, error, message);
        }
    }

    @Keep
    @Override
    public synchronized void onOscRequest(SshServer[] destinations) {
        logger.trace("destinations:{}", destinations);
        if (sink != null) {
            sink.onOscRequest(destinations);
        } else {
            pendingOsc = new SshEvent.OscEvent(destinations);
        }
    }

    @Override
    public synchronized void setSink(SshClient sink) {
        // The sink is set before replay, and events are delivered in a fixed order: OSC request,
        // notify, host verify, then data. Setting null only stops forwarding, and later events are
        // buffered again. The replay holds this object's lock, so native callbacks wait until it
        // ends.
        this.sink = sink;
        if (sink == null) {
            return;
        }

        if (pendingOsc != null) {
            sink.onOscRequest(pendingOsc.servers);
            pendingOsc = null;
        }

        if (pendingNotify != null) {
            this.sink.onSshServerNotify(pendingNotify.success, pendingNotify.code, pendingNotify.message);
            pendingNotify = null;
        }

        if (pendingVerify != null) {
            this.sink.onHostVerify(pendingVerify.fingerprint);
            pendingVerify = null;
        }

        if (!pendingEvents.isEmpty()) {
            for (SshEvent.DataEvent e : pendingEvents) {
                this.sink.onData(e.buffer, e.offset, e.length);
            }
            pendingEvents.clear();
        }
    }

}
