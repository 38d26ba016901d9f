/*
 * Tracks USB redirection for remote desktop sessions. A daemon connection supplies a UsbBridger,
 * each bound session gets a SessionContext with its own device filter, auto-redirect rules and
 * VHCI connection, and bridger callbacks are routed to those contexts. Callers must call init and
 * wait for the daemon to report a started state (AvailabilityState.READY) before configure,
 * release, detachDevice, clearAutoRedirects and observeDevices do anything. Each SessionContext
 * runs a small state machine: it starts in AutoConnectState, which connects the VHCI when a
 * pending auto-redirect rule matches a detached device, and moves to ConnectedState, which
 * attaches matching devices, once the VHCI is up. Attach and detach requests are checked against
 * MAX_DEVICES, and their outcomes are published as Resource values through two
 * AutoRedirectController trackers.
 */
package com.galsario.remote.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.selrimex.UsbFilterConfig;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.tracking.RedirectionUsbEntry;
import com.galsario.remote.usb.adapter.VhciUsbDeviceItem;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.usb.UsbBridger;
import com.galsario.usb.UsbDeviceItem;
import com.galsario.usb.Vhci;
import com.galsario.usb.service.DaemonService;
import com.galsario.usb.service.DaemonViewModel;
import com.galsario.usb.service.NoopDaemonListener;
import resource.AttachState;
import resource.LoadState;
import resource.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-session entry points look up the SessionContext by session id; queryDevice and buildSession
 * instead find it from the device's attach id through findSessionByVhciId.
 */
public class UsbManagerImpl implements UsbService {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-USB");

    private static final String TAG = "[UsbManager]";
    /**
     * Filter config passed to init; it is pushed as the database to each UsbBridger that the
     * daemon delivers in onConnectionChanged.
     */
    private UsbFilterConfig redirectionSettings;
    /**
     * Created in init with daemonListener and connected there; stop shuts the daemon down and
     * disconnects it.
     */
    private DaemonViewModel usbService;
    /**
     * Current bridger, set by onConnectionChanged and nulled by onDisconnected; each
     * SessionContext keeps the bridger that was current when configure created it.
     */
    private UsbBridger usbClient;

    /**
     * Manager-wide availability; only setState changes it, and READY is the value isReady checks.
     */
    @NonNull
    private AvailabilityState state = AvailabilityState.IDLE;

    /**
     * Cap on attached devices used by attachDevice and detachDevice, applied both per session and
     * across all sessions.
     */
    public static final int MAX_DEVICES = 4;
    /**
     * Receives each AvailabilityState change from setState; observeDialog returns it.
     */
    private MutableLiveData<AvailabilityState> stateLive = new MutableLiveData<>();

    /**
     * Holds one filter config per session id. Every putFilter or removeFilter call is followed by
     * mergeAll, and the combined config is pushed to the bridger with setDatabase.
     */
    private final FilterRegistry settingsBuilder = new FilterRegistry();
    /**
     * Bound sessions by session id: configure adds them, resetSession removes them and stop clears
     * the map. Callbacks copy its values under the map's own monitor before calling into contexts.
     */
    private final Map<Long, SessionContext> sessions = new ConcurrentHashMap<>();
    /**
     * Per-session redirection state: the session's filter config, auto-redirect stubs, filtered
     * device list, pending attaches and current SessionState. initState must run before any other
     * call, because the state-dispatching methods throw IllegalStateException while state is still
     * null.
     */
    private class SessionContext {
        @NonNull
        private final SessionDesktop session;
        @NonNull
        private final UsbBridger usbClient;
        /**
         * This session's own filter config. It is null until applySettings receives a non-null
         * config, and null again after releaseVhci; while it is null, isSupportedDevice rejects
         * every device.
         */
        private UsbFilterConfig settings;
        /**
         * Identity of the session's Vhci, taken at construction as its hashCode, or 0 when the
         * session had none; bridger callbacks match a Vhci hashCode or a device attach id against
         * it.
         */
        private final int vhciId;
        /**
         * Set by onVhciConnected and cleared by onVhciDisconnected; while it is null,
         * connectAndAttach must connect first and queue the device.
         */
        @Nullable
        private Vhci vhci;
        /**
         * Either connectingState or a ConnectedState; it changes only through setSessionState.
         */
        @NonNull
        private SessionState state;
        /**
         * Auto-redirect rules keyed by AutoRedirectDevice.serialize(). findStub looks devices up
         * with AutoRedirectDevice.serializeDevice, so both must yield the same key for a rule to
         * match a device.
         */
        private final Map<String, AutoRedirectPair> stubs = new ConcurrentHashMap<>();
        /**
         * Receives the ReadyState posted on each state change; observeState returns it.
         */
        private final MutableLiveData<ReadyState> stateLive = new MutableLiveData<>();
        /**
         * This session's filtered view of the detached-device list from the bridger;
         * observeDeviceList returns it.
         */
        private final MutableLiveData<List<UsbDeviceItem>> attachedDevicesLive = new MutableLiveData<>();
        /**
         * Last supported-device list, read by both states when auto-redirecting;
         * updateAttachedDevices replaces its contents rather than the reference.
         */
        private List<UsbDeviceItem> filteredDevices = new ArrayList<>();
        /**
         * Devices asked to attach while no VHCI was connected. onVhciConnected drains them in
         * order, onVhciDisconnected discards them, and access is guarded by the list's own
         * monitor.
         */
        private final List<UsbDeviceItem> pendingDevices = new ArrayList<>();
        /**
         * A single AutoConnectState instance reused on every fallback from ConnectedState, so
         * setSessionState sees the same object and skips re-entry when it is already active.
         */
        private final SessionState connectingState = new AutoConnectState(this);
        /**
         * Receives the remote redirection status bitmask from the Vhci that applySettings
         * registered it on. It builds a class filter from the bits and pushes it only when it
         * differs from the current one.
         */
        private final UsbVhciJni.CmdStatusListener vhciListener = new UsbVhciJni.CmdStatusListener() {
            @Override
            public void onCmdStatus(int status) {
                // newItem starts from the current settings and is compared with them at the end.
                // Example: status 0x28 has low bits 0 and bit 4 clear, so the class block runs:
                // bit 8 set adds class 3, bit 0x10 clear removes 7, and bit 0x20 set adds 11.
                UsbFilterConfig newItem = new UsbFilterConfig(settings);
                int sts = status;
                boolean settingsChanged = false;
                // Low two bits set to 2: redirection disabled by admin
                if (2 == (sts & 3)) {
                    LOGGER.warn("{} session:{} --> DEVICE_REDIRECTION_STATUS: Disabled by Admin", TAG, session.sessionId);
                    newItem.clearClasses();
                    settingsChanged = true;
                }

                // Bit 4 also calls clearClasses. Once either clearing branch has run, the
                // per-class bits below are ignored.
                if (4 == (sts & 4)) {
                    LOGGER.warn("{} session:{} --> DEVICE_REDIRECTION_STATUS: Null Usb class", TAG, session.sessionId);
                    newItem.clearClasses();
                    settingsChanged = true;
                }
                if (!settingsChanged) {
                    // USB class codes: 3 HID, 7 printer, 11 smart card reader
                    if (8 == (sts & 8)) {
                        LOGGER.info("{} session:{} --> DEVICE_REDIRECTION_STATUS: Enable HID", TAG, session.sessionId);
                        newItem.addClass(3);
                    } else {
                        LOGGER.warn("{} session:{} --> DEVICE_REDIRECTION_STATUS: Disable HID", TAG, session.sessionId);
                        newItem.removeClass(3);
                    }
                    if (0x10 == (sts & 0x10)) {
                        LOGGER.info("{} session:{} --> DEVICE_REDIRECTION_STATUS: Enable Printer", TAG, session.sessionId);
                        newItem.addClass(7);
                    } else {
                        LOGGER.warn("{} session:{} --> DEVICE_REDIRECTION_STATUS: Disable Printer", TAG, session.sessionId);
                        newItem.removeClass(7);
                    }
                    if (0x20 == (sts & 0x20)) {
                        LOGGER.info("{} session:{} --> DEVICE_REDIRECTION_STATUS: Enable card reader", TAG, session.sessionId);
                        newItem.addClass(11);
                    } else {
                        LOGGER.warn("{} session:{} --> DEVICE_REDIRECTION_STATUS: Disable card reader", TAG, session.sessionId);
                        newItem.removeClass(11);
                    }
                }
                // Only a real change re-merges the registry, pushes the result to the bridger,
                // stores the new settings and triggers a refresh; an identical status does
                // nothing.
                if (!ObjectsExt.nullSafeEquals(newItem, settings)) {
                    UsbFilterConfig merged = settingsBuilder.putFilter(session.sessionId, newItem).mergeAll();
                    usbClient.setDatabase(merged);
                    settings = newItem;

                    // refreshVhciSettings calls observeDevices, which returns null and does
                    // nothing else while the manager is not READY.
                    refreshVhciSettings();
                }
            }
        };

        /**
         * Records only the session, the bridger and the Vhci identity; configure runs initState,
         * applySettings and the sessions put.
         */
        public SessionContext(@NonNull SessionDesktop session, UsbBridger usbClient) {
            this.session = session;
            this.usbClient = usbClient;
            Vhci vhci = session.getUsbManager();
            this.vhciId = vhci != null ? vhci.hashCode() : 0;

        }

        /**
         * Ignores the LiveData returned by observeDevices; only its side effects, a permission
         * recheck and a bridger refresh, are wanted here.
         */
        private void refreshVhciSettings() {
            LOGGER.trace("");
            UsbManagerImpl.this.observeDevices();
        }

        /**
         * Registers this session's filter in the shared registry, pushes the merged config, then
         * attaches the status listener. A null config leaves settings null and no listener
         * registered.
         */
        private void applySettings(@Nullable UsbFilterConfig newItem) {
            LOGGER.trace("");
            if (null == newItem) {
                return;
            }

            UsbFilterConfig merged = settingsBuilder.putFilter(session.sessionId, newItem).mergeAll();
            usbClient.setDatabase(merged);
            settings = newItem;

            Vhci vhci = session.getUsbManager();
            // The session's Vhci must be a UsbVhciJni, or the cast throws ClassCastException.
            if (vhci != null) {
                ((UsbVhciJni) vhci).setStatusListener(vhciListener);
            }
        }

        /**
         * Devices outside this session's filter are dropped before the state sees them. The
         * states' onDeviceArrived is where an arrival can start an auto connect or an auto
         * redirect.
         */
        private void handleDeviceArrived(@NonNull UsbDeviceItem deviceItem) {
            if (!isSupportedDevice(deviceItem)) {
                return;
            }
            state.onDeviceArrived(deviceItem);
        }

        /**
         * Unsupported devices are ignored. For a supported device, only the matching stub is reset
         * with markUnburned; the session state and device lists stay as they are.
         */
        private void handleDeviceRemoved(@NonNull UsbDeviceItem deviceItem) {
            if (!isSupportedDevice(deviceItem)) {
                return;
            }
            AutoRedirectPair stub = findStub(deviceItem);
            if (stub != null) {
                stub.markUnburned();
            }
        }

        /**
         * Reverse of applySettings: drops this session's filter from the registry, pushes the
         * merged remainder, clears settings and unregisters the status listener.
         */
        private void releaseVhci() {
            LOGGER.trace("");
            UsbFilterConfig merged = settingsBuilder.removeFilter(session.sessionId).mergeAll();
            usbClient.setDatabase(merged);
            settings = null;

            Vhci vhci = session.getUsbManager();
            if (vhci != null) {
                ((UsbVhciJni) vhci).setStatusListener(null);
            }
        }

        private void clearPendingDevices() {
            LOGGER.trace("");
            synchronized (pendingDevices) {
                pendingDevices.clear();
            }
        }

        /**
         * States are compared by identity. On a change, onEnter runs before readyState is posted,
         * and onEnter may itself call setSessionState, as AutoConnectState.onEnter does when the
         * VHCI is already up.
         */
        private void setSessionState(@NonNull SessionState state, ReadyState readyState) {
            LOGGER.trace("state:{}", state);
            if (this.state != state) {
                this.state = state;
                state.onEnter();
                stateLive.postValue(readyState);
            }
        }

        /**
         * Ignores null and devices already queued (by equals), so repeated connectAndAttach calls
         * for one device queue it once.
         */
        private void addPendingDevice(UsbDeviceItem device) {
            LOGGER.trace("");
            if (device == null) {
                return;
            }
            synchronized (pendingDevices) {
                if (!pendingDevices.contains(device)) {
                    pendingDevices.add(device);
                }
            }
        }

        private AutoRedirectPair findStub(UsbDeviceItem device) {
            if (device == null) {
                return null;
            }
            String key = AutoRedirectDevice.serializeDevice(device);
            return stubs.get(key);
        }

        /**
         * Sets the first state. Because state starts null, this always transitions and runs
         * AutoConnectState.onEnter.
         */
        private void initState() {
            setSessionState(connectingState, ReadyState.IDLE);
        }

        /**
         * Adds a rule only when its key is new, and marks the new stub burned at once, whereas
         * updateAutoRedirectList adds stubs unmarked. An existing stub keeps its mark.
         */
        public void addAutoRedirectRule(AutoRedirectDevice newItem) {
            LOGGER.trace("");
            if (newItem == null) {
                return;
            }
            String key = newItem.serialize();
            if (!stubs.containsKey(key)) {
                AutoRedirectPair pair = new AutoRedirectPair(newItem);
                pair.markBurned();
                stubs.put(key, pair);
            }
        }

        public void removeAutoRedirectRule(AutoRedirectDevice item) {
            LOGGER.trace("");
            if (item == null) {
                return;
            }
            String key = item.serialize();
            stubs.remove(key);
        }

        /**
         * Syncs the stubs with the given list: stubs whose device is no longer listed (by equals)
         * are dropped, and unseen devices (by serialized key) are added. Example: stubs for A and
         * B with list [B, C] remove A, add C and call onDevicesChanged; the same list again
         * changes nothing and notifies nothing. A null list is ignored rather than clearing.
         */
        public void updateAutoRedirectList(List<AutoRedirectDevice> newAutoList) {
            LOGGER.trace("list:{}", newAutoList);
            if (newAutoList == null) {
                return;
            }

            boolean deviceChanged = false;
            synchronized (stubs) {
                Iterator<Map.Entry<String, AutoRedirectPair>> iterator = stubs.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, AutoRedirectPair> entry = iterator.next();
                    if (!newAutoList.contains(entry.getValue().device)) {
                        iterator.remove();
                        deviceChanged = true;
                    }
                }

                Iterator<AutoRedirectDevice> iterator2 = newAutoList.iterator();
                while (iterator2.hasNext()) {
                    AutoRedirectDevice pair = iterator2.next();
                    String key = pair.serialize();
                    if (!stubs.containsKey(key)) {
                        AutoRedirectPair stub = new AutoRedirectPair(pair);
                        this.stubs.put(key, stub);
                        deviceChanged = true;
                    }
                }
            }
            if (deviceChanged) {
                if (state == null) {
                    throw new IllegalStateException("State should not null");
                }
                state.onDevicesChanged();
            }
        }

        /**
         * Filters the raw list with isSupportedDevice, publishes the result and mirrors it into
         * filteredDevices.
         */
        public void updateAttachedDevices(List<UsbDeviceItem> devices) {
            List<UsbDeviceItem> filteredDevices = new ArrayList<>();
            if (devices != null) {
                for (UsbDeviceItem device : devices) {
                    if (isSupportedDevice(device)) {
                        filteredDevices.add(device);
                    } else {
                        LOGGER.warn("{} Filter out unsupported USB device:{} for session:{}", TAG, device.describe(), session.sessionId);
                    }
                }
            }
            attachedDevicesLive.postValue(filteredDevices);
            this.filteredDevices.clear();
            this.filteredDevices.addAll(filteredDevices);
            // Null or empty input still posts an empty list and clears filteredDevices above, but
            // the state's onDevicesListed is not called.
            if (devices == null || devices.isEmpty()) {
                return;
            }

            if (state == null) {
                throw new IllegalStateException("State should not null");
            }
            state.onDevicesListed(filteredDevices);
        }

        /**
         * The Vhci is stored before the state is notified, because
         * AutoConnectState.enterReadyState moves to ConnectedState only when session.vhci is set.
         * Queued devices are then attached through whichever state is active.
         */
        public void onVhciConnected(Vhci vhci) {
            this.vhci = vhci;
            if (state == null) {
                throw new IllegalStateException("State should not null");
            }
            state.onVhciConnected(vhci);

            // The queue is copied and cleared under its lock, and doAttach runs outside the lock.
            List<UsbDeviceItem> pendingList = null;
            synchronized (pendingDevices) {
                if (!pendingDevices.isEmpty()) {
                    pendingList = new ArrayList<>(pendingDevices);
                    pendingDevices.clear();
                }
            }

            if (pendingList != null) {
                for (UsbDeviceItem pendingDevice : pendingList) {
                    doAttach(pendingDevice);
                }
            }
        }

        /**
         * vhci is cleared before the state is told, so ConnectedState.resetToIdle sees null and
         * falls back to connectingState.
         */
        public void onVhciDisconnected() {
            LOGGER.trace("");
            vhci = null;
            if (state == null) {
                throw new IllegalStateException("State should not null");
            }
            state.onVhciDisconnected();
            clearPendingDevices();
        }

        public boolean doAttach(UsbDeviceItem device) {
            LOGGER.trace("");
            if (state == null) {
                throw new IllegalStateException("State should not null");
            }
            return state.doAttach(device);
        }

        /**
         * Returns true when the device is only queued, so the caller does not mark it failed; the
         * attach is issued later in onVhciConnected.
         */
        public boolean connectAndAttach(UsbDeviceItem device) {
            LOGGER.trace("");
            if (vhci == null) {
                connectVhci();
                addPendingDevice(device);
                return true;
            } else {
                return doAttach(device);
            }
        }

        public void connectVhci() {
            LOGGER.trace("");
            if (state == null) {
                throw new IllegalStateException("State should not null");
            }
            state.connectVhci();
        }

        public boolean doDetach(UsbDeviceItem device) {
            LOGGER.trace("");
            if (state == null) {
                throw new IllegalStateException("State should not null");
            }
            return state.doDetach(device);
        }

        /**
         * A device passes if its class is in the settings' class list, or failing that, if its
         * vendor/product pair is listed. Example: with classes [3] and pairs [(v1,p1)], a class 3
         * device passes on class, and a class 8 device passes only if its ids equal (v1,p1). With
         * null settings nothing passes.
         */
        public boolean isSupportedDevice(UsbDeviceItem device) {
            if (device == null) {
                return false;
            }
            boolean result = false;
            if (settings != null) {
                List<Integer> filters = settings.getClasses();
                if (filters != null) {
                    result = filters.contains(device.getClazz());
                }
                if (!result) {
                    List<UsbFilterConfig.VidPidPair> vidPidPairs = settings.getVidPidPairs();
                    if (vidPidPairs != null) {
                        return vidPidPairs.contains(new UsbFilterConfig.VidPidPair(device.getVendorId(), device.getProductId()));
                    }
                }
            }
            return result;
        }
    }

    /**
     * Latest full detached-device list from the bridger, unfiltered; configure seeds new sessions
     * from it, and stop posts null.
     */
    private final MutableLiveData<List<UsbDeviceItem>> attachedDevicesLive = new MutableLiveData<>();
    /**
     * Attached devices grouped by session id, rebuilt on each onAttachedDevicesChanged. The device
     * limits, findSessionByHardwareId and the auto-redirect flag updates all read its current
     * value.
     */
    private final MutableLiveData<Map<Long, List<VhciUsbDeviceItem>>> vhciDevicesLive = new MutableLiveData<>();

    private final MutableLiveData<Resource<AutoRedirectState, Void>> attachResultLive = new MutableLiveData<>();
    private final MutableLiveData<Resource<AutoRedirectState, Void>> detachResultLive = new MutableLiveData<>();
    /**
     * Track in-flight attach and detach requests. init maps their states to Resource values on the
     * two result LiveData, and the bridger callbacks remove or fail entries as results arrive.
     */
    private final AutoRedirectController attachTracker = new AutoRedirectController();
    private final AutoRedirectController detachTracker = new AutoRedirectController();

    /**
     * Reacts to the daemon: adopts each new bridger, maps the daemon state to AvailabilityState,
     * and drops the bridger on disconnect.
     */
    private final DaemonViewModel.DaemonListener daemonListener = new NoopDaemonListener() {
        @Override
        public void onDeviceAdded(UsbDevice device) {
            super.onDeviceAdded(device);
        }

        @Override
        public void onConnectionChanged(UsbBridger usbBridger) {
            super.onConnectionChanged(usbBridger);
            LOGGER.trace("");
            // Replaces the bridger; existing SessionContexts keep the one they were built with.
            usbClient = usbBridger;
            if (redirectionSettings != null) {
                usbClient.setDatabase(redirectionSettings);
            }
            usbClient.setListener(vhciListener);
        }

        @Override
        public void onStateChanged(DaemonService.DaemonState state, String who) {
            super.onStateChanged(state, who);
            LOGGER.trace("state:{}", state);
            if (state == null) {
                return;
            }

            // READY needs both a started daemon and a bridger, so a started state reported before
            // onConnectionChanged leaves the manager IDLE. The device-list observer is added only
            // here and removed in the other two branches.
            if (state.isStarted() && usbClient != null) {
                setState(AvailabilityState.READY);
                usbService.getDeviceListData().observeForever(deviceListListener);
            } else if (state.isError()) {
                setState(AvailabilityState.UNAVAILABLE);
                usbService.getDeviceListData().removeObserver(deviceListListener);
            } else {
                setState(AvailabilityState.IDLE);
                usbService.getDeviceListData().removeObserver(deviceListListener);
            }
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            LOGGER.trace("");
            usbClient.setListener(null);
            usbClient = null;
        }
    };

    private final UsbBridger.UsbBridgerListener vhciListener = new UsbBridger.UsbBridgerListener() {

        // Builds a usage-tracking record for an attach or detach result. It returns null when the
        // device is null or no session has that vhciId, and callers then report nothing.
        private RedirectionUsbEntry buildEntry(com.galsario.usb.UsbDevice udev, int result, int vhciId) {
            if (udev == null) {
                return null;
            }

            SessionContext context = findSessionByVhciId(vhciId);
            if (context == null) {
                LOGGER.warn("[UsbTracking] Can't find the attached session for device");
                return null;
            }

            SessionInfoBuilder sessionInfo = context.session != null ? context.session.sessionCallback : null;
            String vendorId = udev.getVendorIdHex();
            String productId = udev.getProductIdHex();
            RedirectionUsbEntry entry = TrackingEntryFactory.createDeviceEntry(sessionInfo)
                    .setUsbBaseClass(udev.clazz)
                    .setUsbSubClass(udev.subclass)
                    .setVendorId(vendorId)
                    .setProductId(productId)
                    .setNumDeviceConfigurations(udev.configurations)
                    .setNumDeviceInterfaces(udev.interfaces)
                    .setUsbVersion(udev.usbVersion)
                    .setUsbProtocol(udev.protocol)
                    .setRedirectErrorCode(result);

            LOGGER.trace("entry:{}", entry);

            return entry;
        }

        @Override
        public void onVhciConnected(Vhci vhci) {
            LOGGER.trace("");
            if (vhci == null) {
                return;
            }
            // The Vhci is matched by the hashCode captured in the SessionContext constructor.
            SessionContext context = findSessionByVhciId(vhci.hashCode());
            if (context != null) {
                context.onVhciConnected(vhci);
            } else {
                LOGGER.warn("{} onVhciConnected, can't find session context for Vhci:{}", TAG, vhci.hashCode());
            }
        }

        @Override
        public void onVhciDisconnected(Vhci vhci) {
            LOGGER.trace("");
            if (vhci == null) {
                return;
            }

            SessionContext context = findSessionByVhciId(vhci.hashCode());
            if (context != null) {
                context.onVhciDisconnected();
            } else {
                LOGGER.warn("{} onVhciDisconnected, can't find session context for Vhci:{}", TAG, vhci.hashCode());
            }
        }

        @Override
        public void onVhciListChanged(List<Vhci> list) {

        }

        @Override
        public void onDetachedDevicesChanged(List<UsbDeviceItem> list) {
            // Posts a new list, never null (empty when list is null), then lets each session
            // filter the original list.
            List<UsbDeviceItem> deviceList = new ArrayList<>();
            if (list != null)
                deviceList.addAll(list);
            attachedDevicesLive.postValue(deviceList);

            // Copying the values under the map's monitor lets each session's work run without
            // holding that lock.
            List<SessionContext> contexts = new ArrayList<>();
            synchronized (sessions) {
                contexts.addAll(sessions.values());
            }
            for (SessionContext context : contexts) {
                context.updateAttachedDevices(list);
            }
        }

        @Override
        public void onRefreshStateChanged(LoadState state) {

        }

        @Override
        public void onDeviceRemoved(UsbDeviceItem device) {
            if (null != device) {
                List<SessionContext> contexts = new ArrayList<>();
                synchronized (sessions) {
                    contexts.addAll(sessions.values());
                }
                for (SessionContext context : contexts) {
                    context.handleDeviceRemoved(device);
                }
            }
        }

        @Override
        public void onDeviceAdded(UsbDeviceItem device) {
            if (null != device) {
                List<SessionContext> contexts = new ArrayList<>();
                synchronized (sessions) {
                    contexts.addAll(sessions.values());
                }
                for (SessionContext context : contexts) {
                    context.handleDeviceArrived(device);
                }
            }
        }

        // Only ATTACHED and ATTACH_ERROR change the tracker, and other states are ignored; error
        // codes are translated through mapAttachError.
        @Override
        public void onDeviceAttachChanged(int requestId, UsbDeviceItem device, AttachState state, Integer errorCode) {
            LOGGER.trace("status:{}, error:{}", state, errorCode);

            if (device == null || state == null) {
                return;
            }
            switch (state) {
                case ATTACHED: {
                    UsbManagerImpl.this.attachTracker.removeAttached(device);
                }
                break;
                case ATTACH_ERROR: {
                    UsbManagerImpl.this.attachTracker.markBurned(device, mapAttachError(errorCode));
                }
                break;
            }
        }

        @Override
        public void onDeviceDetachChanged(int requestId, UsbDeviceItem device, AttachState state, Integer errorCode) {
            if (device == null || state == null) {
                return;
            }
            switch (state) {
                case DETACHED: {
                    UsbManagerImpl.this.detachTracker.removeAttached(device);
                }
                break;
                case DETACH_ERROR: {
                    UsbManagerImpl.this.detachTracker.markBurned(device, mapAttachError(errorCode));
                }
                break;
            }
        }

        @Override
        public void onDeviceAttached(com.galsario.usb.UsbDevice udev, int result, int vhciId) {
            LOGGER.trace("device:{}, result:{}", udev, result);
            RedirectionUsbEntry entry = buildEntry(udev, result, vhciId);
            if (entry != null) {
                TrackingHelper.report(entry);
            }
        }

        @Override
        public void onDeviceDetached(com.galsario.usb.UsbDevice udev, int result, int vhciId) {
            LOGGER.trace("device:{}, result:{}", udev, result);
            RedirectionUsbEntry entry = buildEntry(udev, result, vhciId);
            if (entry != null) {
                TrackingHelper.report(entry);
            }
        }

        // Example: X and Y with attach id h1 (session 7) and Z with h2 (session 9) give {7:[X,Y],
        // 9:[Z]}, so countAllVhci is 3 and countSessionVhci(7) is 2. Items without an attach id
        // are skipped, and a null or empty list posts an empty map.
        @Override
        public void onAttachedDevicesChanged(List<UsbDeviceItem> list) {
            Map<Long, List<VhciUsbDeviceItem>> devices = new HashMap<>();
            if (list != null && !list.isEmpty()) {
                for (UsbDeviceItem item : list) {
                    Integer vhci = item.getAttachId();
                    if (vhci == null) {
                        continue;
                    }
                    SessionContext context = findSessionByVhciId(vhci);
                    if (context != null) {
                        long sessionId = context.session.sessionId;
                        List<VhciUsbDeviceItem> vhciUsbDeviceItems = devices.get(sessionId);
                        if (vhciUsbDeviceItems == null) {
                            vhciUsbDeviceItems = new ArrayList<>();
                            devices.put(sessionId, vhciUsbDeviceItems);
                        }
                        // The auto-redirect flag reflects whether the session has a stub for this
                        // device at the moment the map is built.
                        VhciUsbDeviceItem deviceItem = new VhciUsbDeviceItem.Builder()
                                .setDevice(item)
                                .setSessionId(sessionId)
                                .setAutoRedirect(context.findStub(item) != null)
                                .build();
                        vhciUsbDeviceItems.add(deviceItem);
                    } else {
                        LOGGER.warn("{} can't find VHCI for attached device:{}", TAG, item);
                    }
                }
            }
            vhciDevicesLive.postValue(devices);
        }
    };

    /**
     * Scans the attached-device map for a hardware id and returns null when no map has been
     * posted. The break leaves only the inner loop, so if the id appears under several sessions,
     * the last one scanned is returned.
     */
    private SessionContext findSessionByHardwareId(String hardwareId) {
        SessionContext context = null;
        Map<Long, List<VhciUsbDeviceItem>> allDevices = vhciDevicesLive.getValue();
        if (allDevices == null) {
            return null;
        }
        for (List<VhciUsbDeviceItem> devices : allDevices.values()) {
            if (devices == null) {
                continue;
            }
            for (VhciUsbDeviceItem item : devices) {
                if (item == null) {
                    continue;
                }
                if (Objects.equals(item.device.getHardwareId(), hardwareId)) {
                    context = sessions.get(item.sessionId);
                    break;
                }
            }
        }

        return context;
    }

    /**
     * Returns the first bound session whose captured vhciId equals the given value, or null.
     */
    private SessionContext findSessionByVhciId(int vhciId) {
        synchronized (sessions) {
            for (Map.Entry<Long, SessionContext> entry : sessions.entrySet()) {
                SessionContext context = entry.getValue();
                if (context != null && context.vhciId == vhciId) {
                    return context;
                }
            }
        }
        return null;
    }

    /**
     * Counts attached device entries across all sessions in the last posted map; the count is 0
     * before any map is posted.
     */
    private int countAllVhci() {
        int count = 0;
        Map<Long, List<VhciUsbDeviceItem>> allDevices = vhciDevicesLive.getValue();
        if (allDevices != null) {
            for (List<VhciUsbDeviceItem> devices : allDevices.values()) {
                if (devices == null) {
                    continue;
                }
                count += devices.size();
            }
        }
        return count;
    }

    private int countSessionVhci(long sessionId) {
        int count = 0;
        Map<Long, List<VhciUsbDeviceItem>> allDevices = vhciDevicesLive.getValue();
        if (allDevices != null) {
            List<VhciUsbDeviceItem> devices = allDevices.get(sessionId);
            if (devices != null) {
                count = devices.size();
            }
        }
        return count;
    }

    private boolean isReady() {
        return this.state == AvailabilityState.READY;
    }

    /**
     * Posts only on an actual change of value.
     */
    private void setState(AvailabilityState state) {
        if (this.state != state) {
            this.state = state;
            LOGGER.trace("state:{}", state);
            stateLive.postValue(state);
        }
    }

    /**
     * Returns at once while READY. Otherwise it creates and connects the daemon view model, then
     * installs listeners that turn tracker states into Resource values; states other than IDLE,
     * REQUESTING and FAILED post nothing. READY itself arrives later through daemonListener.
     */
    @Override
    public void init(Context context, UsbFilterConfig config) {
        LOGGER.info("{} start", TAG);
        if (isReady()) {
            LOGGER.warn("{} already started", TAG);
            return;
        }
        redirectionSettings = config;
        usbService = new DaemonViewModel(context, daemonListener);
        usbService.connect();

        attachTracker.setStateListener(state -> {
            switch (state) {
                case IDLE: {
                    attachResultLive.postValue(Resource.idle(state));
                }
                break;
                case REQUESTING: {
                    attachResultLive.postValue(Resource.loading(state));
                }
                break;
                case FAILED: {
                    attachResultLive.postValue(Resource.failure(state, null, attachTracker.getLastRequestId()));
                }
                break;
            }
        });

        detachTracker.setStateListener(state -> {
            switch (state) {
                case IDLE: {
                    detachResultLive.postValue(Resource.idle(state));
                }
                break;
                case REQUESTING: {
                    detachResultLive.postValue(Resource.loading(state));
                }
                break;
                case FAILED: {
                    detachResultLive.postValue(Resource.failure(state, null, detachTracker.getLastRequestId()));
                }
                break;
            }
        });
    }

    /**
     * Acts only when READY: shuts down and disconnects the daemon, forgets all sessions, returns
     * to IDLE, detaches the tracker listeners and posts null as the device list.
     */
    @Override
    public void stop() {
        LOGGER.info("{} stop", TAG);
        if (!isReady()) {
            LOGGER.warn("{} already stopped", TAG);
            return;
        }

        usbService.shutdownDaemon();
        usbService.disconnect();
        sessions.clear();
        setState(AvailabilityState.IDLE);
        attachTracker.setStateListener(null);
        detachTracker.setStateListener(null);

        attachedDevicesLive.postValue(null);
    }

    @Override
    public SessionDesktop getBuilder(long sessionId) {
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            return context.session;
        }
        return null;
    }

    /**
     * Binds a session once; a second call for the same id is ignored, so afterwards its settings
     * change only through the status listener. The context is fully initialized before it enters
     * the map, so lookups never see a null state, and it is then seeded with the current device
     * list instead of waiting for the next bridger update.
     */
    @Override
    public void configure(long sessionId, SessionDesktop session, @Nullable UsbFilterConfig settings) {
        LOGGER.trace("");
        if (!isReady()) {
            LOGGER.warn("{} bindSession failed, due to manager had not started yet", TAG);
            return;
        }

        if (!sessions.containsKey(sessionId)) {
            SessionContext context = new SessionContext(session, usbClient);
            context.initState();
            context.applySettings(settings);
            sessions.put(sessionId, context);

            List<UsbDeviceItem> devices = attachedDevicesLive.getValue();
            if (devices != null) {
                context.updateAttachedDevices(devices);
            }
        }
    }

    /**
     * Requires READY. Asks the session's current state to connect its VHCI, which only
     * AutoConnectState acts on; ConnectedState keeps the inherited no-op.
     */
    @Override
    public void release(long sessionId) {
        LOGGER.trace("");
        if (!isReady()) {
            LOGGER.warn("{} doConnectVhci failed, due to manager had not started yet", TAG);
            return;
        }
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            context.connectVhci();
        }
    }

    @Override
    public LiveData<AvailabilityState> observeDialog() {
        return stateLive;
    }

    @Override
    public LiveData<List<UsbDeviceItem>> observeAvailable() {
        return attachedDevicesLive;
    }

    /**
     * Returns null for an unbound session id, as observeState does.
     */
    @Override
    public LiveData<List<UsbDeviceItem>> observeDeviceList(long sessionId) {
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            return context.attachedDevicesLive;
        }
        return null;
    }

    @Override
    public LiveData<Map<Long, List<VhciUsbDeviceItem>>> observeAdapters() {
        return vhciDevicesLive;
    }

    @Override
    public LiveData<ReadyState> observeState(long sessionId) {
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            return context.stateLive;
        }
        return null;
    }

    /**
     * Returns null when not READY. Otherwise it rechecks USB permission through the daemon and
     * returns the bridger's refresh result.
     */
    @Override
    public LiveData<Resource<LoadState, List<UsbDeviceItem>>> observeDevices() {
        LOGGER.trace("");
        if (!isReady()) {
            LOGGER.warn("{} doRefresh failed, due to manager hadn't started yet", TAG);
            return null;
        }
        usbService.recheckPermission();
        return usbClient.refresh();
    }

    /**
     * Finds the session through the device's attach id and records the device in detachTracker,
     * resetting the tracker first only when nothing is outstanding. If the state refuses the
     * detach, the device fails with reason 6. The same detachResultLive is returned whether or not
     * a session was found.
     */
    @Override
    public LiveData<Resource<AutoRedirectState, Void>> queryDevice(UsbDeviceItem device) {
        LOGGER.trace("");
        if (device == null) {
            return null;
        }
        Integer attachId = device.getAttachId();
        SessionContext context = attachId != null ? findSessionByVhciId(attachId) : null;
        if (context != null) {
            if (!detachTracker.hasAttached()) {
                detachTracker.reset();
            } else {
                LOGGER.warn("{} multi devices detach simultaneously", TAG);
            }
            detachTracker.addAttached(device);
            boolean intended = context.doDetach(device);
            if (!intended) {
                detachTracker.markBurned(device, 6);
            }
        } else {
            LOGGER.warn("{} doDetach can't find the device's sessionContext, device:{}", TAG, device);
        }

        return detachResultLive;
    }

    /**
     * Attach flow under the limits, with MAX_DEVICES at 4. Example: with 4 devices already in this
     * session, the attach fails with reason 4; with 2 in this session but 4 in total, it fails
     * with reason 5; otherwise the state's doAttach decides, and a refusal fails with 6.
     */
    @Override
    public LiveData<Resource<AutoRedirectState, Void>> attachDevice(long sessionId, UsbDeviceItem device) {
        LOGGER.trace("");
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            if (!attachTracker.hasAttached()) {
                attachTracker.reset();
            } else {
                LOGGER.warn("{} session:{} multi devices attach simultaneously", TAG, sessionId);
            }
            attachTracker.addAttached(device);

            int totalAttachCnt = countAllVhci();
            int sameAttachCnt = countSessionVhci(sessionId);
            LOGGER.trace("global vhci cnt:{}, session vhci cnt:{}", totalAttachCnt, sameAttachCnt);
            // The per-session limit is checked first, so a full session reports reason 4 even when
            // the total is also at the limit.
            if (sameAttachCnt >= MAX_DEVICES) {
                attachTracker.markBurned(device, 4);
                LOGGER.warn("{} session:{} Exceeding maximum devices on remote computer", TAG, sessionId);
            } else if (totalAttachCnt >= MAX_DEVICES || attachTracker.getAttachedCount() > MAX_DEVICES) {
                attachTracker.markBurned(device, 5);
                LOGGER.warn("{} session:{} Exceeding maximum devices on local computer", TAG, sessionId);
            } else {
                boolean intended = context.doAttach(device);
                if (!intended) {
                    attachTracker.markBurned(device, 6);
                }
            }
        } else {
            LOGGER.warn("{} session:{} hadn't bound yet, skip the doAttach", TAG, sessionId);
        }

        return attachResultLive;
    }

    /**
     * Same limits and tracker handling as attachDevice, but it requires READY and goes through
     * connectAndAttach, so a session without a connected VHCI connects first and queues the
     * device. When not READY, it returns attachResultLive unchanged.
     */
    @Override
    public LiveData<Resource<AutoRedirectState, Void>> detachDevice(long sessionId, UsbDeviceItem device) {
        LOGGER.trace("");
        if (!isReady()) {
            LOGGER.warn("{} doConnectAndAttach failed, due to manager had not started yet", TAG);
            return attachResultLive;
        }
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            if (!attachTracker.hasAttached()) {
                attachTracker.reset();
            } else {
                LOGGER.warn("{} session:{} multi devices attach simultaneously", TAG, sessionId);
            }
            attachTracker.addAttached(device);
            int totalAttachCnt = countAllVhci();
            int sameAttachCnt = countSessionVhci(sessionId);
            LOGGER.trace("global vhci cnt:{}, session vhci cnt:{}", totalAttachCnt, sameAttachCnt);
            if (sameAttachCnt >= MAX_DEVICES) {
                attachTracker.markBurned(device, 4);
                LOGGER.warn("{} session:{} Exceeding maximum devices on remote computer", TAG, sessionId);
            } else if (totalAttachCnt >= MAX_DEVICES || attachTracker.getAttachedCount() > MAX_DEVICES) {
                attachTracker.markBurned(device, 5);
                LOGGER.warn("{} session:{} Exceeding maximum devices on local computer", TAG, sessionId);
            } else {
                boolean intended = context.connectAndAttach(device);
                if (!intended) {
                    attachTracker.markBurned(device, 6);
                }
            }
        } else {
            LOGGER.warn("{} doConnectAndAttach can't find the device's sessionContext, device:{}", TAG, device);
        }
        return attachResultLive;
    }

    /**
     * Requires READY. Calls disconnect on the session's Vhci and changes no state itself; the
     * session falls back only when onVhciDisconnected arrives.
     */
    @Override
    public void clearAutoRedirects(long sessionId) {
        LOGGER.trace("");
        if (!isReady()) {
            LOGGER.warn("{} doDisconnectVhci failed, due to manager had not started yet", TAG);
            return;
        }
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            Vhci vhci = context.session.getUsbManager();
            if (vhci != null) {
                vhci.disconnect();
            }
        }
    }

    /**
     * Adds the rule to the session, then sets the auto-redirect flag on matching entries of the
     * current attached-device map and reposts the same map so observers are notified. The map is
     * updated even when the session is not bound.
     */
    @Override
    public void addAutoRedirect(long sessionId, @NonNull AutoRedirectDevice item) {
        LOGGER.trace("");
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            context.addAutoRedirectRule(item);
        } else {
            LOGGER.warn("{} session:{} hadn't bound yet, skip the onAutoRedirectAdd", TAG, sessionId);
        }
        Map<Long, List<VhciUsbDeviceItem>> map = vhciDevicesLive.getValue();
        if (map != null) {
            List<VhciUsbDeviceItem> vhciDevices = map.get(sessionId);
            if (vhciDevices != null) {
                for (VhciUsbDeviceItem vhciDevice : vhciDevices) {
                    if (vhciDevice.device != null && item.matches(vhciDevice.device)) {
                        vhciDevice.setAutoRedirect(true);
                    }
                }
            }
        }
        vhciDevicesLive.postValue(map);
    }

    @Override
    public void removeAutoRedirect(long sessionId, @NonNull AutoRedirectDevice item) {
        LOGGER.trace("");
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            context.removeAutoRedirectRule(item);
        } else {
            LOGGER.warn("{} session:{} hadn't bound yet, skip the onAutoRedirectRelease", TAG, sessionId);
        }

        Map<Long, List<VhciUsbDeviceItem>> map = vhciDevicesLive.getValue();
        if (map != null) {
            List<VhciUsbDeviceItem> vhciDevices = map.get(sessionId);
            if (vhciDevices != null) {
                for (VhciUsbDeviceItem vhciDevice : vhciDevices) {
                    if (vhciDevice.device != null && item.matches(vhciDevice.device)) {
                        vhciDevice.setAutoRedirect(false);
                    }
                }
            }
        }
        vhciDevicesLive.postValue(map);
    }

    @Override
    public void setAutoRedirects(long sessionId, List<AutoRedirectDevice> autoList) {
        LOGGER.trace("");
        SessionContext context = sessions.get(sessionId);
        if (context != null) {
            context.updateAutoRedirectList(autoList);
        } else {
            LOGGER.warn("{} session:{} hadn't bound yet, skip the autoList", TAG, sessionId);
        }
    }

    /**
     * Only attached devices map back to a session, through their attach id; detached devices give
     * null.
     */
    @Override
    public SessionDesktop buildSession(UsbDeviceItem device) {
        if (device == null) {
            return null;
        }
        if (device.getStatus().isAttached()) {
            SessionContext context = findSessionByVhciId(device.getAttachId());
            return context != null ? context.session : null;
        }
        return null;
    }

    /**
     * Unbinds the session and releases its filter. When the last session is removed, stop runs,
     * and stop itself does nothing unless READY.
     */
    @Override
    public void resetSession(long sessionId) {
        LOGGER.trace("");
        SessionContext context = sessions.remove(sessionId);
        if (context != null) {
            context.releaseVhci();
        }
        if (sessions.isEmpty()) {
            stop();
        }
    }

    // Maps a native attach/detach error code to a failure reason
    private static int mapAttachError(Integer errorCode) {
        // Example: null and unknown codes such as 7 give 1; -1, -3, -5, -6 and -7 give 2; -4 gives
        // 3; -2 gives 4.
        if (errorCode == null) {
            return 1;
        }
        switch (errorCode) {
            case -7:
            case -6:
            case -5:
            case -3:
            case -1: return 2;
            case -4: return 3;
            case -2: return 4;
            default: return 1;
        }
    }

    /**
     * Base of the per-session states. By default doAttach and doDetach return false, which callers
     * turn into failure reason 6, and the event hooks do nothing.
     */
    private static abstract class SessionState {
        protected SessionContext session;

        private SessionState(SessionContext session) {
            this.session = session;
        }

        public void onEnter() {}
        public boolean doAttach(UsbDeviceItem device) {
            LOGGER.warn("{} doAttach failed, IllegalStateException:{}", TAG, getClass());
            return false;
        }
        public void connectVhci() {}
        public boolean doDetach(UsbDeviceItem device) {
            LOGGER.warn("{} doDetach failed, IllegalStateException:{}", TAG, getClass());
            return false;
        }
        public void disconnectVhci() {
            LOGGER.warn("{} doDisconnectVhci failed, IllegalStateException:{}", TAG, getClass());
        }
        public void onDevicesChanged() {
        }
        public void onDeviceArrived(@NonNull UsbDeviceItem deviceItem) {
        }
        public void onDevicesListed(List<UsbDeviceItem> deviceItems) {
        }
        public void onVhciConnected(Vhci vhci) {
        }
        public void onVhciDisconnected() {}
    }

    /**
     * Active while the VHCI is connected: attach and detach go straight to session.vhci, and
     * pending auto-redirect stubs are acted on for detached devices.
     */
    private static class ConnectedState extends SessionState {

        private ConnectedState(SessionContext session) {
            super(session);
        }

        /**
         * Iterates a copy of filteredDevices, so the list can be replaced while the attaches are
         * issued.
         */
        private void autoRedirectAll() {
            LOGGER.trace("+");
            if (session.filteredDevices.isEmpty()) {
                LOGGER.trace("-, empty stub list");
                return;
            }
            List<UsbDeviceItem> devices = new ArrayList<>(session.filteredDevices);
            for (UsbDeviceItem device : devices) {
                autoRedirectDevice(device);
            }
            LOGGER.trace("-");
        }

        /**
         * Acts only when a stub exists, reports pending and the device is detached, and calls
         * markBurned after issuing the attach. handleDeviceRemoved is the only place in this class
         * that calls markUnburned.
         */
        private void autoRedirectDevice(@NonNull UsbDeviceItem item) {
            AutoRedirectPair stub = session.findStub(item);
            if (stub != null && stub.isPending() && item.getStatus().isDetached()) {
                LOGGER.info("{} do auto redirect device:{}", TAG, item.describe());
                doAttach(item);
                stub.markBurned();
            }
        }

        /**
         * Falls back to connectingState only once the session's vhci has been cleared, which
         * SessionContext.onVhciDisconnected does before calling the state.
         */
        private void resetToIdle() {
            if (session.vhci == null) {
                session.setSessionState(session.connectingState, ReadyState.IDLE);
            }
        }

        @Override
        public void onEnter() {
            if (!session.filteredDevices.isEmpty()) {
                autoRedirectAll();
            }
        }

        /**
         * Relies on session.vhci being non-null, which enterReadyState checks before creating this
         * state. Passes the hardware id to vhci.detachDevice and always reports success.
         */
        @Override
        public boolean doAttach(UsbDeviceItem device) {
            LOGGER.trace("hardwareId:{}", device.getHardwareId());
            session.vhci.detachDevice(device.getHardwareId());
            return true;
        }

        @Override
        public boolean doDetach(UsbDeviceItem device) {
            LOGGER.trace("");
            session.vhci.removeDevice(device.getHardwareId());
            return true;
        }

        @Override
        public void onDevicesChanged() {
            if (!session.filteredDevices.isEmpty()) {
                autoRedirectAll();
            }
        }

        @Override
        public void onDeviceArrived(@NonNull UsbDeviceItem deviceItem) {
            super.onDeviceArrived(deviceItem);
            LOGGER.trace("");
            autoRedirectDevice(deviceItem);
        }

        @Override
        public void onVhciDisconnected() {
            super.onVhciDisconnected();
            resetToIdle();
        }
    }

    /**
     * Waiting state: registers the session's bridger on the Vhci and connects the VHCI when a
     * pending stub matches a detached device. It moves to ConnectedState once the bridger, the
     * session and the VHCI are all present.
     */
    private static class AutoConnectState extends SessionState {

        private AutoConnectState(SessionContext session) {
            super(session);
        }

        /**
         * Stops at the first device that triggers connectVhci, because the session has a single
         * VHCI to connect.
         */
        private void autoConnectAll() {
            LOGGER.trace("+");
            if (session.filteredDevices.isEmpty()) {
                LOGGER.trace("-, stub list empty");
                return;
            }
            List<UsbDeviceItem> devices = new ArrayList<>(session.filteredDevices);
            for (UsbDeviceItem device : devices) {
                if (autoConnectDevice(device)) {
                    break;
                }
            }
            LOGGER.trace("-");
        }

        private boolean autoConnectDevice(@NonNull UsbDeviceItem item) {
            AutoRedirectPair stub = session.findStub(item);
            // Same condition as ConnectedState.autoRedirectDevice, but this only connects and
            // leaves the stub unmarked, so ConnectedState.onEnter can redirect the device after
            // the connection.
            if (stub != null && stub.isPending() && item.getStatus().isDetached()) {
                LOGGER.info("{} do auto connect vhci:{}", TAG, session.session.sessionId);
                connectVhci();
                return true;
            }
            return false;
        }

        private void enterReadyState() {
            if (session.usbClient != null && session.session != null && session.vhci != null) {
                session.setSessionState(new ConnectedState(session), ReadyState.READY);
            }
        }

        /**
         * Runs on initState and on every fallback, so the bridger is added as a listener each
         * time. If the VHCI is already connected, the session moves straight to ConnectedState.
         */
        @Override
        public void onEnter() {
            Vhci vhci = session.session.getUsbManager();
            if (vhci != null) {
                vhci.addListener(session.usbClient);
            }
            enterReadyState();
        }

        /**
         * When already connected, it only retries the transition. Otherwise it requests a
         * connection, and the result arrives later through onVhciConnected.
         */
        @Override
        public void connectVhci() {
            if (session.vhci != null) {
                LOGGER.warn("{} doConnectVhci:{}, vhci already connected", TAG, session.session.sessionId);
                enterReadyState();
                return;
            }
            Vhci vhci = session.session.getUsbManager();
            if (vhci != null) {
                LOGGER.debug("{} doConnectVhci:{}", TAG, session.session.sessionId);
                vhci.connect();
            }
        }

        @Override
        public void onDevicesChanged() {
            if (!session.filteredDevices.isEmpty()) {
                autoConnectAll();
            }
        }

        @Override
        public void onDeviceArrived(@NonNull UsbDeviceItem deviceItem) {
            super.onDeviceArrived(deviceItem);
            autoConnectDevice(deviceItem);
        }

        @Override
        public void onVhciConnected(Vhci vhci) {
            LOGGER.trace("");
            enterReadyState();
        }
    }

    /**
     * Observed only while the daemon is started and a bridger exists. Each enumeration change
     * triggers a bridger refresh whose result is ignored.
     */
    private final Observer<List<UsbDevice>> deviceListListener = new Observer<List<UsbDevice>>() {
        @Override
        public void onChanged(List<UsbDevice> usbDevices) {
            if (usbClient != null) {
                LOGGER.debug("Auto refresh due to UsbDaemonService device enumeration changed, size:{}", usbDevices != null ? usbDevices.size() : 0);
                usbClient.refresh();
            }
        }
    };

}
