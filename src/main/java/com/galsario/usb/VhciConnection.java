/*
 * Vhci backed by one numbered connection of SRUsbServerJNI; disconnect, attach, detach and device
 * data all pass that number to the JNI object. It overrides the protected hooks of VhciDeviceImpl
 * and does no further work itself.
 */
package com.galsario.usb;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VhciConnection extends VhciDeviceImpl {

    private final Logger log = LoggerFactory.getLogger("ST-VHCI");

    private final SRUsbServerJNI serverJni;
    private int connectionId;

    public VhciConnection(int connectionId, SRUsbServerJNI serverJni) {
        super();
        this.connectionId = connectionId;
        this.serverJni = serverJni;
    }

    @Override
    public String getName() {
        return "Connection-" + connectionId;
    }

    @Override
    public void disconnect() {
        log.trace("");
        serverJni.disconnect(connectionId);
    }

    @Override
    protected boolean doAttach(@NonNull String hardwareId) {
        return serverJni.attachDevice(connectionId, hardwareId);
    }

    @Override
    protected boolean doDetach(@NonNull String hardwareId) {
        return serverJni.detachDevice(connectionId, hardwareId);
    }

    @Override
    protected void onClosing() {
        // After closing, the number becomes -1, so later calls pass -1 to the JNI layer and
        // getName returns "Connection--1".
        connectionId = -1;
    }

    @Override
    protected boolean doReceive(String hardwareId, @NonNull ByteBuffer buf, int len) {
        // The hardware id is not passed on; data is sent to the connection as a whole.
        return serverJni.sendDeviceData(connectionId, buf, len);
    }
}
