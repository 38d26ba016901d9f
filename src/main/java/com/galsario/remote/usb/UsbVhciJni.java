/*
 * Bridges a native USB virtual host controller to the VhciDeviceImpl base class. Outgoing calls
 * reach the native methods only when nativePtr is non-zero. The native side calls back through the
 * @Keep methods; those with arguments guard against null or empty input before handing off to
 * inherited methods. The latest command status is cached so that a listener registered late still
 * receives it.
 */
package com.galsario.remote.usb;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galsario.usb.VhciDeviceImpl;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JNI interface class for USB VHCI native layer implementation
 */
public class UsbVhciJni extends VhciDeviceImpl {
    private final static Logger log = LoggerFactory.getLogger("ST-USB");

    static {
        // Catching Throwable stops a failed native initialization, such as an
        // UnsatisfiedLinkError, from aborting class loading; the failure is only logged.
        try {
            nativeClassInitialize();
        } catch (Throwable t) {
            log.warn("Failed to initialize AudioClientJniImpl:\n", t);
        }
    }

    /**
     * Bit flags
     */
    public interface UsbFlags {
        int FLAG_NONE = 0;
        int FLAG_BIT0 = 1;
        /**
         * Each flag doubles the previous one, giving 1, 2, 4, 8, 16 and 32; FLAG_LOW_BITS combines
         * the first two into 3.
         */
        int FLAG_BIT1 = FLAG_BIT0 << 1;
        int FLAG_BIT2 = FLAG_BIT1 << 1;
        int FLAG_BIT3 = FLAG_BIT2 << 1;
        int FLAG_BIT4 = FLAG_BIT3 << 1;
        int FLAG_BIT5 = FLAG_BIT4 << 1;
        int FLAG_LOW_BITS = FLAG_BIT0 | FLAG_BIT1;
    }

    public interface CmdStatusListener {
        void onCmdStatus(int state);
    }

    @Keep
    private long nativePtr;
    private CmdStatusListener statusListener;
    /**
     * Null until the first status callback, which lets setStatusListener tell "no status yet"
     * apart from a status of 0.
     */
    private Integer cmdStatus;

    public UsbVhciJni() {
        log.info("");
    }

    private boolean isInitialized() {
        if (nativePtr == 0) {
            log.error("--> not initialized");
            return false;
        }
        return true;
    }

    @Override
    public void connect() {
        // The base-class step runs even when the native side is not initialized; only the native
        // call is skipped.
        super.connect();
        if (!isInitialized()) {
            return;
        }
        nativeConnect();
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void disconnect() {
        super.disconnect();
        if (!isInitialized()) {
            return;
        }
        nativeDisconnect();
    }

    @Override
    protected boolean doAttach(String deviceName) {
        // A null name and an uninitialized native side both report failure without calling native
        // code.
        if (deviceName == null) {
            return false;
        }
        if (!isInitialized()) {
            return false;
        }
        return nativeAttachDevice(deviceName);
    }

    @Override
    protected boolean doDetach(String deviceName) {
        if (deviceName == null) {
            return false;
        }
        if (!isInitialized()) {
            return false;
        }
        return nativeDetachDevice(deviceName);
    }

    @Override
    protected void onClosing() {
        log.info("");
    }

    //
    // Called by native JNI layer
    //
    @Keep
    @SuppressWarnings("unused")
    public void onClose() {
        log.trace("");
        reset();
    }

    //
    // Called by native JNI layer
    //
    @Keep
    @SuppressWarnings("unused")
    public void onConnected() {
        log.trace("");
        close();
    }

    //
    // Called by native JNI layer
    //
    @Keep
    @SuppressWarnings("unused")
    public void onUsbAttachResult(String deviceName, int result) {
        log.trace("hardwareId:{}, result:{}", deviceName, result);
        if (deviceName == null) {
            return;
        }
        sendControl(deviceName, result);
    }

    //
    // Called by native JNI layer
    //
    @Keep
    @SuppressWarnings("unused")
    public void onUsbCmdStatusChanged(int type) {
        // The listener is notified before the value is cached; a listener set later gets this
        // value replayed from cmdStatus.
        log.debug("type:{}", type);
        if (statusListener != null) {
            statusListener.onCmdStatus(type);
        }
        cmdStatus = type;
    }

    //
    // Called by native JNI layer
    //
    @Keep
    @SuppressWarnings("unused")
    public void onUsbData(ByteBuffer buffer, int len) {
        // A null or zero-length buffer is dropped without reaching writeData.
        if (buffer == null || len == 0) {
            return;
        }
        writeData(buffer, len);
    }

    //
    // Called by native JNI layer
    //
    @Keep
    @SuppressWarnings("unused")
    public void onUsbDetachResult(String deviceName, int result) {
        log.trace("hardwareId:{}, result:{}", deviceName, result);
        if (deviceName == null) {
            return;
        }
        attachDevice(deviceName, result);
    }

    @Override
    protected boolean doReceive(String deviceName, @NonNull ByteBuffer data, int len) {
        if (data == null || len == 0) {
            return false;
        }
        if (!isInitialized()) {
            return false;
        }
        return nativeSendDeviceData(deviceName, data, len);
    }

    public UsbVhciJni setStatusListener(CmdStatusListener listener) {
        statusListener = listener;
        // Replays the cached status at once so a new listener does not wait for the next change;
        // passing null just detaches the listener.
        if (listener != null && cmdStatus != null) {
            listener.onCmdStatus(cmdStatus);
        }
        return this;
    }

    //
    // APIs
    //
    private static native void nativeClassInitialize();

    private native void nativeConnect();

    private native void nativeDisconnect();

    private native boolean nativeAttachDevice(final String deviceFilePath);

    private native boolean nativeDetachDevice(final String deviceFilePath);

    private native boolean nativeSendDeviceData(final String deviceFilePath, final ByteBuffer data, final int len);
}
