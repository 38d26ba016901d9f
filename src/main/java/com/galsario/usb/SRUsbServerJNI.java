/*
 * Java side of a native USB server, held as one shared instance with a native handle. It starts
 * and stops a listening server and forwards attach, detach, data and disconnect requests for a
 * numbered vhci connection. Native callbacks announce new connections, per-device results,
 * incoming data and disconnects. Each connection gets a VhciConnection session stored in
 * vhciSessions under its number, and later callbacks with that number are routed to that session.
 * The value -1 is rejected as a connection number by every request method, and startServer returns
 * it when the handle is missing.
 */
package com.galsario.usb;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SRUsbServerJNI {
    private static final Logger log = LoggerFactory.getLogger("ST-JNI");
    private static SRUsbServerJNI instance;

    /**
     * Told about server-wide events by startServer and stopServer; setServerListener may replace
     * it at any time.
     */
    private Vhci.VhciCallback serverListener;
    /**
     * Handed to each session when it connects; changing it later does not affect sessions that
     * already exist.
     */
    private Vhci.VhciListener deviceListener;

    /**
     * Values are read back as VhciDeviceImpl, so VhciConnection is that type or a subtype. A
     * connection number that connects again overwrites its earlier entry.
     */
    private final Map<Integer, VhciConnection> vhciSessions = new ConcurrentHashMap<>();

    @Keep
    private final long nativePtr;

    static {
        try {
            // Failures are logged as a warning and the class still loads; native methods then fail
            // when they are first used.
            nativeClassInitialize();
        } catch (Throwable t) {
            log.warn("Failed to initialize FileManagerJniImpl:\n", t);
        }
    }

    /**
     * Constructor.
     */
    private SRUsbServerJNI() {
        log.trace("");
        nativePtr = nativeInit();
    }

    /**
     * A zero handle from nativeInit makes every guarded method return early with false, -1 or
     * nothing.
     */
    private boolean isInitialized() {
        if (nativePtr == 0) {
            log.error("--> not initialized");
            return false;
        } else {
            return true;
        }
    }

    public static synchronized SRUsbServerJNI getInstance() {
        if (instance == null) {
            instance = new SRUsbServerJNI();
        }
        return instance;
    }


    /**
     * Returns true as soon as the request is handed to native code. The outcome is not part of
     * this value.
     */
    public boolean attachDevice(int vhci, String localId) {
        log.trace("");
        if (localId == null) return false;
        if (vhci == -1) return false;
        if (!isInitialized()) return false;
        nativeAttachDevice(vhci, localId);
        return true;
    }

    public boolean detachDevice(int vhci, String localId) {
        log.trace("");
        if (localId == null) return false;
        if (vhci == -1) return false;
        if (!isInitialized()) return false;
        nativeDetachDevice(vhci, localId);
        return true;
    }

    public void disconnect(int vhci) {
        if (vhci == -1 || !isInitialized()) return;
        nativeDisconnect(vhci);
    }

    public boolean sendDeviceData(int vhci, ByteBuffer data, int size) {
        if (data == null || size == 0) return false;
        if (vhci == -1) return false;
        if (!isInitialized()) return false;
        // Unlike attach and detach, this returns the native result rather than a fixed true.
        return nativeSendDeviceData(vhci, data, size);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeDeinit();
    }

    /**
     * Returns this so it can be chained with setDeviceListener.
     */
    public SRUsbServerJNI setServerListener(Vhci.VhciCallback listener) {
        serverListener = listener;
        return this;
    }

    public SRUsbServerJNI setDeviceListener(Vhci.VhciListener listener) {
        deviceListener = listener;
        return this;
    }

    public int startServer(int port) {
        log.trace("port:{}", port);
        if (!isInitialized()) return -1;
        // A missing handle returns -1 with no listener call. Otherwise a native result other than
        // -1 goes to onVhciError, and -1 goes to onVhciReset.
        int errCode = nativeStartServer(port);
        Vhci.VhciCallback serverListener = this.serverListener;
        if (serverListener != null) {
            if (errCode != -1) {
                serverListener.onVhciError(errCode);
            } else {
                serverListener.onVhciReset();
            }
        }
        return errCode;
    }

    public void stopServer() {
        log.trace("");
        if (!isInitialized()) return;
        nativeStopServer();
        // Copied to a local so a concurrent setServerListener(null) cannot null it between the
        // check and the call.
        Vhci.VhciCallback serverListener = this.serverListener;
        if (serverListener != null) {
            serverListener.onVhciReset();
        }
    }

    @Keep
    public void onVhciConnected(int vhci) {
        // The session is stored before it is given the deviceListener that is current at this
        // moment.
        VhciConnection connection = new VhciConnection(vhci, this);
        vhciSessions.put(vhci, connection);
        connection.close();
        connection.addListener(deviceListener);
    }

    @Keep
    public void onVhciDeviceAttachResult(int vhci, String localId, int result) {
        VhciDeviceImpl connection = vhciSessions.get(vhci);
        if (connection != null) {
            connection.sendControl(localId, result);
        }
    }

    @Keep
    public void onVhciDeviceData(int vhci, ByteBuffer data, int size) {
        // Null or empty data is dropped before any session lookup.
        if (data == null || size == 0) return;
        VhciDeviceImpl connection = vhciSessions.get(vhci);
        if (connection != null) {
            connection.writeData(data, size);
        }
    }

    @Keep
    public void onVhciDeviceDetachResult(int vhci, String localId, int result) {
        log.trace("");
        VhciDeviceImpl connection = vhciSessions.get(vhci);
        if (connection != null) {
            connection.attachDevice(localId, result);
        }
    }

    @Keep
    public void onVhciDisconnected(int vhci) {
        // The session stays in vhciSessions after this; it is only replaced when the same number
        // connects again.
        VhciDeviceImpl connection = vhciSessions.get(vhci);
        if (connection != null) {
            connection.reset();
            connection.addListener(null);
        }
    }

    // native methods

    private native void nativeAttachDevice(int vhci, String deviceId);

    private static native void nativeClassInitialize();

    private native void nativeDeinit();

    private native void nativeDetachDevice(int vhci, String deviceId);

    private native void nativeDisconnect(int vhci);

    private native long nativeInit();

    private native boolean nativeSendDeviceData(int vhci, ByteBuffer data, int size);

    private native int nativeStartServer(int port);

    private native void nativeStopServer();

}
