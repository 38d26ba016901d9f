/*
 * Supplies a DaemonListener whose every callback does nothing, for code that must pass a listener
 * to DaemonViewModel or its factory but ignores daemon events. Since the class is not final, a
 * subclass can override only the callbacks it needs.
 */
package com.galsario.usb.service;

import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.usb.UsbBridger;

public class NoopDaemonListener implements DaemonViewModel.DaemonListener {
    private final Logger logger = LoggerFactory.getLogger("ST-DaemonService");

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionChanged(UsbBridger daemonInfo) {
    }

    @Override
    public void onDeviceAdded(UsbDevice device) {
    }

    @Override
    public void onDeviceRemoved(UsbDevice device) {
    }

    @Override
    public void onDeviceList(List<UsbDevice> result) {
    }

    @Override
    public void onStateChanged(DaemonService.DaemonState state, String errmsg) {
    }

    @Override
    public void onVhciStateChanged(DaemonService.DaemonState state, int port) {
    }

    @Override
    public void onRefreshStateChanged(@NonNull DaemonViewModel.RefreshState state) {
    }
}
