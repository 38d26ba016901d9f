package com.galsario.usb;

import app.selrimex.UsbFilterConfig;

import java.nio.ByteBuffer;
import java.util.List;

public interface UsbStub {

    interface StubStateListener {

        void onStarted();

        void onStopped();
    }

    /**
     * Every method does nothing, so a listener can override only the events it needs.
     */
    class StubListenerAdapter implements UsbStubListener {
        @Override
        public void onDeviceAttached(UsbDevice device, int result) {
        }

        @Override
        public void onDevicesChanged(List<UsbDevice> list) {
        }

        @Override
        public void onDeviceDetached(UsbDevice device, int result) {
        }

        @Override
        public void onDeviceData(UsbDevice device, ByteBuffer buf, int len) {
        }
    }

    /**
     * UsbBridger registers itself through addListener in setStub. For attach and detach, result 0
     * means success, which differs from ResultCodes.RESULT_OK.
     */
    interface UsbStubListener {
        /**
         * Notify the results of attach calling
         *
         * @param device The device that attach calling for
         * @param result Current result of attach calling (0 stands for success)
         */
        void onDeviceAttached(UsbDevice device, int result);

        /**
         * Notify the results of detach calling
         *
         * @param device The device that detach calling for
         * @param result Current result of detach calling (0 stands for success)
         */
        void onDeviceDetached(UsbDevice device, int result);

        /**
         * Called right after USB scan device
         *
         * @param list Attached USB devices
         */
        void onDevicesChanged(List<UsbDevice> list);

        /**
         * Notify the source data of target attached USB device
         *
         * @param device The device instance
         * @param buf    The buffer of data
         * @param len    The length of data
         */
        void onDeviceData(UsbDevice device, ByteBuffer buf, int len);
    }

    void addListener(UsbStubListener listener);

    void removeListener(UsbStubListener listener);

    void pushDatabase(UsbFilterConfig database);

    /**
     * Detach USB device
     *
     * @param hardwareId The hardware id of the device
     */
    void detachDevice(String hardwareId);

    @Deprecated
    void detachLegacy(String hardwareId);

    /**
     * Send data
     *
     * @param buf The buffer of data
     * @param len The length of data
     */
    void writeData(ByteBuffer buf, int len);

    /**
     * UsbBridger calls this from its executor thread after a 500 ms delay. Results arrive through
     * onDevicesChanged.
     */
    void refresh();
}
