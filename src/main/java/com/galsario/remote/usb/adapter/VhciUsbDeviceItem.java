/*
 * Pairs a UsbDeviceItem with the session it belongs to and a mutable auto-redirect flag, and is
 * created through the nested Builder. UsbSessionAdapter reads the flag to show the check icon and
 * pick the menu text, and writes it when the user toggles auto-redirect.
 */
package com.galsario.remote.usb.adapter;

import com.galsario.usb.UsbDeviceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VhciUsbDeviceItem {
    private static final Logger LOG = LoggerFactory.getLogger("ST-USB");

    public final long sessionId;

    /**
     * The only field that can change after building.
     */
    private boolean autoRedirect;

    public final UsbDeviceItem device;

    public boolean isAutoRedirect() {
        return autoRedirect;
    }

    /**
     * Returns this so calls can be chained.
     */
    public VhciUsbDeviceItem setAutoRedirect(boolean autoRedirect) {
        this.autoRedirect = autoRedirect;
        return this;
    }

    @Override
    public String toString() {
        return "VhciUsbDeviceItem{" +
                "sessionId=" + sessionId +
                ", autoRedirect=" + autoRedirect +
                ", device=" + device +
                '}';
    }

    private VhciUsbDeviceItem(Builder builder) {
        this.sessionId = builder.sessionId;
        this.autoRedirect = builder.autoRedirect;
        this.device = builder.device;
    }

    /**
     * Fields left unset keep Java defaults: session ID 0, auto-redirect false and a null device.
     */
    public static class Builder {
        private long sessionId;
        private boolean autoRedirect;
        private UsbDeviceItem device;

        /**
         * Each call returns a new item from the builder's current values, so one builder can
         * produce several items.
         */
        public VhciUsbDeviceItem build() {
            return new VhciUsbDeviceItem(this);
        }

        public Builder setAutoRedirect(boolean autoRedirect) {
            this.autoRedirect = autoRedirect;
            return this;
        }

        public Builder setDevice(UsbDeviceItem device) {
            this.device = device;
            return this;
        }

        public Builder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }
    }

}
