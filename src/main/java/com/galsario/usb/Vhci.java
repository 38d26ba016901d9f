/*
 * Defines a virtual host controller connection that devices are attached to by hardware id.
 * VhciListener reports connection changes, attach and detach state, and data from the host side.
 * VhciCallback reports errors and resets. writeDeviceData carries device traffic to the host side,
 * and writeData carries data in the other direction.
 */
package com.galsario.usb;

import resource.AttachState;

import java.nio.ByteBuffer;

public interface Vhci {

    interface VhciCallback {
        void onVhciError(int error);

        void onVhciReset();
    }

    interface VhciListener {
        void onVhciConnected(Vhci vhci);

        void onVhciDisconnected(Vhci vhci);

        void onVhciAttachChanged(Vhci vhci, String hardwareId, AttachState status, Integer errorCode);

        void onVhciDetachChanged(Vhci vhci, String hardwareId, AttachState status, Integer errorCode);

        /**
         * Notify vhci data
         *
         * @param buf The buffer of data
         * @param len The length of data
         */
        void onVhciData(Vhci vhci, ByteBuffer buf, int len);
    }

    String getName();

    void close();

    void reset();

    void addListener(VhciListener listener);

    void connect();

    void disconnect();

    void attachDevice(String hardwareId, int vhciPort);

    void detachDevice(String hardwareId);

    void removeDevice(String hardwareId);

    void sendControl(String hardwareId, int ctrl);

    /**
     * Deprecated; UsbBridger also matches attached items by attachId when a connection drops,
     * rather than relying on this alone.
     */
    @Deprecated
    String[] getAttachedHardwareIds();

    void writeData(ByteBuffer buf, int len);

    void writeDeviceData(String hardwareId, ByteBuffer buf, int len);

    boolean isClosed();
}
