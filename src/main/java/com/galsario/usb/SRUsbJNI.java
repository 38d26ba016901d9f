/*
 * Bridges a native USB library to Java through a single shared instance that holds a native
 * handle. It forwards requests to list, detach, configure and start or stop the stub and vhci
 * sides. Native callbacks come back as listener events. Each device list, whether fetched by
 * listDevices or pushed through onStubList, rebuilds a map keyed by hardware id. Later attach,
 * detach and data callbacks resolve their deviceId through that map, so they only know devices
 * from the latest list. Listener and state-listener registrations are wiped by initStub and
 * stopAndDeinit, so callers must register after initialising.
 */
package com.galsario.usb;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.selrimex.UsbFilterConfig;

import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implements the communication to the native library.
 */
public class SRUsbJNI implements UsbStub {
    private static final Logger log = LoggerFactory.getLogger("ST-JNI");
    /**
     * Created by the first getInstance call and never replaced afterwards, so the Context passed
     * on later calls is ignored.
     */
    private static SRUsbJNI instance;

    /**
     * Devices from the most recent list, keyed by hardwareId. ConcurrentHashMap rejects null keys
     * and values, so every listed device must be non-null and carry a non-null hardwareId.
     */
    private final Map<String, UsbDevice> devices = new ConcurrentHashMap<>();
    /**
     * Receives onStarted and onStopped when the native client connects or disconnects. Each
     * callback copies it into a local first, so a concurrent change to null between the check and
     * the call cannot cause a null dereference.
     */
    private StubStateListener stateListener;

    /**
     * Kept in registration order. forEachListener walks it backwards, so the most recently added
     * listener is notified first.
     */
    private final Vector<UsbStubListener> listeners = new Vector<>();

    @Keep
    private final long nativePtr;

    static {
        try {
            // If loading fails, the error is only logged and the class still loads. The first
            // native call, nativeInit in the constructor, then throws UnsatisfiedLinkError.
            System.loadLibrary("srusb");
        } catch (UnsatisfiedLinkError t) {
            log.error("Failed to load native library\n", t);
        }
    }

    /**
     * Constructor.
     */
    private SRUsbJNI(Context context) {
        log.trace("");
        nativePtr = nativeInit(context);
    }

    /**
     * Guard used before native calls. A zero handle is logged and turned into an early return:
     * null, false or nothing, depending on the caller.
     */
    private boolean isInitialized() {
        if (nativePtr == 0) {
            log.error("--> not initialized");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Synchronized so that concurrent first calls still create exactly one instance and one native
     * handle.
     */
    public static synchronized SRUsbJNI getInstance(Context context) {
        if (instance == null) {
            instance = new SRUsbJNI(context);
        }
        return instance;
    }

    interface Consumer<T> {
        void accept(T t);
    }

    private void forEachListener(@NonNull Consumer<UsbStubListener> consumer) {
        Object[] clone;
        // The snapshot is taken under the same lock that addListener and removeListener use. A
        // listener can therefore add or remove listeners inside its callback without changing the
        // set that the loop visits.
        synchronized (this) {
            clone = listeners.toArray();
        }
        // Walks the snapshot backwards, so with listeners A then B registered, B is called before
        // A.
        for (int i = clone.length - 1; i >= 0; i--) {
            consumer.accept((UsbStubListener) clone[i]);
        }
    }

    /**
     * Drops every listener, the device map and the state listener. Anything registered before
     * initStub or stopAndDeinit stops receiving events.
     */
    private void reset() {
        log.trace("");
        synchronized (this) {
            listeners.clear();
            devices.clear();
            stateListener = null;
        }
    }

    @Override
    public void writeData(ByteBuffer data, int size) {
        // Only a null buffer and a size of exactly 0 are filtered out here. Any other size goes
        // straight to native code.
        if (data == null || size == 0) return;
        if (!isInitialized()) return;
        nativeOnVhciDeviceData(data, size);
    }

    @Override
    public void refresh() {
        log.trace("");
        listDevices();
    }

    @Override
    public void pushDatabase(UsbFilterConfig filter) {
        log.trace("");
        if (filter == null) return;
        // Gson serialises the filter's fields to a JSON string, which is the form nativeConfig
        // receives.
        String data = new Gson().toJson(filter);
        if (data != null) nativeConfig(data);
    }

    @Override
    @Deprecated
    public void detachLegacy(String hardwareId) {
        log.debug("deviceId:{}", hardwareId);
        if (hardwareId == null || !isInitialized()) return;
        // Makes the same native call as detachDevice.
        nativeDetachStub(hardwareId);
    }

    @Override
    public void addListener(UsbStubListener listener) {
        if (listener == null) return;

        synchronized (this) {
            // Duplicates are ignored, so a listener added twice is notified once and is removed by
            // a single removeListener.
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }
    }

    @Override
    public void detachDevice(String hardwareId) {
        log.debug("deviceId:{}", hardwareId);
        if (hardwareId == null || !isInitialized()) return;
        nativeDetachStub(hardwareId);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the native side when this object is collected. Because getInstance keeps the
        // instance in a static field, that only happens once the class itself is unloaded.
        nativeDeinit();
    }

    @Override
    public void removeListener(UsbStubListener listener) {
        if (listener == null) return;

        synchronized (this) {
            listeners.removeElement(listener);
        }
    }

    public void stopAndDeinit() {
        log.trace("");
        // Listeners are cleared before native teardown, so any callbacks raised during teardown
        // find no listeners to notify.
        reset();
        nativeDeinitStub();
    }

    public boolean initStub() {
        log.trace("");
        reset();
        // Returns the native result directly. The Java-side reset has already happened even when
        // this returns false.
        return nativeInitStub();
    }

    @Keep
    public void onStubAttachResult(String deviceId, int status) {
        // Ids absent from the latest device list are dropped without notifying anyone.
        UsbDevice device = devices.get(deviceId);
        if (device == null) return;
        forEachListener(listener -> listener.onDeviceAttached(device, status));
    }

    @Keep
    public void onStubClientConnected() {
        log.info("");
        StubStateListener stateListener = this.stateListener;
        if (stateListener != null) {
            stateListener.onStarted();
        }
    }

    @Keep
    public void onStubClientDisconnected() {
        log.info("");
        StubStateListener stateListener = this.stateListener;
        if (stateListener != null) {
            stateListener.onStopped();
        }
    }

    @Keep
    public void onStubDetachResult(String deviceId, int status) {
        // An id missing from the map is only logged as a warning, and listeners hear nothing.
        UsbDevice device = devices.get(deviceId);
        if (device == null) {
            log.warn("onStubDetachResult device:{} had already detached", deviceId);
        } else {
            forEachListener(listener -> listener.onDeviceDetached(device, status));
        }
    }

    @Keep
    public void onStubDeviceData(String deviceId, ByteBuffer data, int size) {
        // Unlike the attach and detach callbacks, an unknown id still reaches listeners; it
        // arrives with a null device alongside the data.
        UsbDevice device = devices.get(deviceId);
        forEachListener(listener -> listener.onDeviceData(device, data, size));
    }

    @Keep
    public void onStubList(UsbDevice[] devices) {
        forEachListener(new Consumer<UsbStubListener>() {
            final List<UsbDevice> list;
            {
                // Listeners get a fixed-size list view over the array native code passed, or null
                // when that array was null.
                list = devices == null ? null : Arrays.asList(devices);
            }
            @Override
            public void accept(UsbStubListener listener) {
                listener.onDevicesChanged(list);
            }
        });

        // The map is rebuilt only after listeners have run, so lookups made inside
        // onDevicesChanged still see the previous list. When two devices share a hardwareId, the
        // later one in the array wins.
        this.devices.clear();
        if (devices != null) {
            for (UsbDevice device : devices) {
                this.devices.put(device.hardwareId, device);
            }
        }
    }

    public UsbDevice[] listDevices() {
        log.trace("");
        if (!isInitialized()) return null;
        // The result also goes through onStubList, so calling this both notifies listeners and
        // refreshes the map used by the other callbacks. Returns null when uninitialised, or
        // whatever array native code gives.
        UsbDevice[] devices = nativeListStub();
        onStubList(devices);
        return devices;
    }

    /**
     * Not synchronized, and reset clears it, so it must be set again after each initStub.
     */
    public void setStateListener(StubStateListener listener) {
        stateListener = listener;
    }

    public boolean startStub(String address, int connection) {
        log.trace("address:{}, port:{}", address, connection);
        if (!isInitialized()) return false;
        // Returns the native success flag. startVhci below discards any result.
        return nativeStartStub(address, connection);
    }

    public void startVhci(String address, int connection) {
        log.trace("address:{}, port:{}", address, connection);
        if (!isInitialized()) return;
        nativeStartVhci(address, connection);
    }

    public void stopStub() {
        log.trace("");
        if (!isInitialized()) return;
        nativeStopStub();
    }
    public void stopVhci() {
        log.trace("");
        if (!isInitialized()) return;
        nativeStopVhci();
    }

    // native methods

    private native void nativeAttachStub(String deviceId);

    private native void nativeConfig(String data);

    private native void nativeDeinit();

    private native void nativeDeinitStub();

    private native void nativeDetachStub(String deviceId);

    private native long nativeInit(Context context);

    private native boolean nativeInitStub();

    private native UsbDevice[] nativeListStub();

    private native void nativeOnVhciDeviceData(ByteBuffer data, int size);

    private native boolean nativeStartStub(String address, int port);

    private native void nativeStartVhci(String address, int port);

    private native void nativeStopStub();

    private native void nativeStopVhci();

}
