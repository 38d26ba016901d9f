/*
 * Tracks USB devices waiting for automatic redirection in two maps keyed by hardware id:
 * attachedDevices for pending devices and burnedDevices for those that already have a request.
 * From these maps it derives an AutoRedirectState. Callers add and remove attached devices and
 * call markBurned when a request is made. Each of these three mutators recomputes the state, and
 * the StateListener hears only real transitions.
 */
package com.galsario.remote.usb;

import com.galsario.remote.usb.UsbService.AutoRedirectState;
import com.galsario.usb.UsbDeviceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoRedirectController {
    private final Logger log = LoggerFactory.getLogger("ST-USB");

    /**
     * A second put with the same hardware id overwrites the earlier entry, so a device counts once
     * however often it is added.
     */
    private final Map<String/*hardwareId*/, UsbDeviceItem> attachedDevices = new ConcurrentHashMap<>();
    private final Map<String, UsbDeviceItem> burnedDevices = new ConcurrentHashMap<>();
    /**
     * Holds ids in markBurned call order, so the newest is last; duplicates are kept.
     */
    private final List<Integer> requestIds = new ArrayList<>();
    private AutoRedirectState state = AutoRedirectState.IDLE;
    private StateListener stateListener;

    public interface StateListener {
        void onStateChanged(AutoRedirectState state);
    }


    private boolean hasOnlyBurned() {
        return attachedDevices.isEmpty() && !burnedDevices.isEmpty();
    }

    private boolean isEmpty() {
        return attachedDevices.isEmpty() && burnedDevices.isEmpty();
    }

    /**
     * The checks run in priority order. Nothing tracked gives IDLE. Any pending device gives
     * REQUESTING, even if others are burned. Only burned devices give FAILED. For example, one
     * attached and two burned devices yield REQUESTING.
     */
    private void updateState() {
        if (isEmpty()) {
            setState(AutoRedirectState.IDLE);
            return;
        }
        if (hasAttached()) {
            setState(AutoRedirectState.REQUESTING);
            return;
        }
        if (hasOnlyBurned()) {
            setState(AutoRedirectState.FAILED);
        }
    }

    /**
     * Skips the listener when the state is unchanged, so repeated updates do not fire duplicate
     * callbacks.
     */
    private void setState(AutoRedirectState newState) {
        if (this.state != newState) {
            this.state = newState;
            if (stateListener != null) {
                stateListener.onStateChanged(state);
            }
        }
    }

    public Integer getLastRequestId() {
        if (requestIds.isEmpty()) {
            return null;
        }
        return requestIds.get(requestIds.size() - 1);
    }

    /**
     * Returns the live list rather than a copy, so later markBurned calls show up in it.
     */
    public List<Integer> getRequestIds() {
        return requestIds;
    }

    public int getAttachedCount() {
        return attachedDevices.size();
    }

    public boolean hasAttached() {
        return !attachedDevices.isEmpty();
    }

    public void markBurned(UsbDeviceItem device, int requestId) {
        if (device == null) {
            return;
        }
        // Removing first means a device moves between the maps instead of being counted in both.
        attachedDevices.remove(device.getHardwareId());
        burnedDevices.put(device.getHardwareId(), device);
        requestIds.add(requestId);
        updateState();
    }

    public void addAttached(UsbDeviceItem device) {
        if (device == null) {
            return;
        }
        attachedDevices.put(device.getHardwareId(), device);
        updateState();
    }

    public void removeAttached(UsbDeviceItem device) {
        if (device == null) {
            return;
        }
        attachedDevices.remove(device.getHardwareId());
        updateState();
    }

    public void reset() {
        log.trace("");
        attachedDevices.clear();
        burnedDevices.clear();
        requestIds.clear();
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }
}
