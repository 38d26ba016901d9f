/*
 * Groups the VhciUsbDeviceItem rows of one session under its ID and display name, forming one
 * section of UsbSessionAdapter.
 */
package com.galsario.remote.usb.adapter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbSessionGroup {

    private static final Logger LOG = LoggerFactory.getLogger("ST-USB");

    public final long sessionId;
    public final String name;

    /**
     * Public and mutable; UsbSessionAdapter reads it directly for section sizes and rows.
     */
    public final List<VhciUsbDeviceItem> devices = new ArrayList<>();

    public UsbSessionGroup(long id, String name) {
        this.sessionId = id;
        this.name = name;
    }

    public void clearDevices() {
        this.devices.clear();
    }

    public void addDevice(VhciUsbDeviceItem device) {
        this.devices.add(device);
    }

    public void setDevices(List<VhciUsbDeviceItem> devices) {
        this.devices.clear();
        // A null list leaves the group empty.
        if(devices != null) {
            this.devices.addAll(devices);
        }
    }
}
