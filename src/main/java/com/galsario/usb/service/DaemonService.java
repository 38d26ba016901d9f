/*
 * Runs a background USB service that brings up a native stub, tracks attached USB devices, asks
 * the user for access to each one, and hands opened device descriptors to a daemon through a
 * socket client. It reports state to bound clients through a Messenger. Client requests arrive on
 * the main looper and are either handled there directly or, for daemon start, stop and device
 * attach or detach, passed to a handler on a private worker thread. Device enumeration, the
 * permission queue and the broadcast receivers run on the main thread, while open connections sit
 * in a concurrent map that both threads share. A separate native VHCI server is started and
 * stopped on request and reports its own state and port.
 */
package com.galsario.usb.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galsario.usb.SRUsbJNI;
import com.galsario.usb.SRUsbServerJNI;
import com.galsario.usb.UsbBridger;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves two binders: onBind returns a LocalBinder for in-process callers, and getBinder exposes
 * the Messenger that accepts MessageType requests.
 */
public class DaemonService extends Service implements DaemonConnection {
    private static final Logger logger = LoggerFactory.getLogger("ST-USB-Daemon");

    private static final String LOG_TAG = "galsario-daemon";

    /**
     * The same action string is used for the PendingIntent of each permission request and for the
     * filter of permissionReceiver, so the two must stay equal.
     */
    private static final              String USB_PERMISSION_ACTION = "com.galsario.usb.USB_PERMISSION";
    /**
     * The list is static, so registered reply Messengers are kept across service instances. The
     * copy-on-write list lets the notify methods remove a dead client while iterating over it.
     */
    private static final CopyOnWriteArrayList<Messenger>                      clients    = new CopyOnWriteArrayList<>();

    /**
     * These are the Bundle keys clients read from replies: LIST_KEY holds the device list,
     * MESSAGE_KEY an optional state text, and PORT_KEY the VHCI port.
     */
    public static final String LIST_KEY  = "list";
    public static final String MESSAGE_KEY  = "message";
    public static final String PORT_KEY  = "port";

    /**
     * Each constant's ordinal is sent as Message.what in both directions and decoded with
     * values()[what], so reordering or inserting constants changes the protocol for every client.
     * C2S values are requests and S2C values are replies or events.
     */
    public enum MessageType {
        C2S_REGISTER_CLIENT,
        C2S_UNREGISTER_CLIENT,

        C2S_GET_STATE,
        C2S_START_SERVER,
        C2S_STOP_SERVER,

        C2S_START_VHCI_SERVER,
        C2S_STOP_VHCI_SERVER,

        C2S_SHUTDOWN,

        C2S_DEVICE_LIST,
        C2S_DEVICE_RECHECK_PERMISSION,

        S2C_STATE_CHANGED,
        S2C_DEVICE_LIST,
        S2C_DEVICE_ADDED,
        S2C_DEVICE_REMOVED,
        S2C_VHCI_STATE_CHANGED,
    }


    /**
     * These what codes are used only by the worker-thread DeviceHandler and are never sent to
     * clients.
     */
    private static final int MSG_START_DAEMON  = 1;
    private static final int MSG_STOP_DAEMON   = 2;
    private static final int MSG_ATTACH_DEVICE = 3;
    private static final int MSG_DETACH_DEVICE = 4;

    /**
     * Set in onCreate and then read from the main thread, the receivers and the worker thread,
     * hence volatile.
     */
    private volatile Handler handler;
    private volatile Looper  looper;

    private SRUsbJNI       usbJni;
    private SRUsbServerJNI usbServerJni;
    private UsbBridger   usbCallback;

    /**
     * Main-thread snapshot of UsbManager's device list from the last enumeration; it is compared
     * with the fresh list to find removed and new devices.
     */
    private final ArrayList<UsbDevice>                       attachedDevices       = new ArrayList<>();
    /**
     * Keyed by UsbDevice.getDeviceName, the same key UsbManager.getDeviceList uses, so
     * sendDeviceList can look devices up directly. The worker thread writes it and the main thread
     * reads it.
     */
    private final Map<String, UsbDeviceConnection>           openConnections       = new ConcurrentHashMap<>();
    private       boolean                                                                                                                                          usbReceiverRegistered         = false;
    private       boolean                                                                                                                                          permissionReceiverRegistered  = false;
    @Nullable
    private ServiceCallback stateObserver;
    /**
     * Optional text attached to the next state notification only; notifyState clears it after
     * sending.
     */
    private String                                           stateMessage          = null;
    /**
     * Entries are "%04x/%04x" vendor/product strings, and any device that matches an entry is
     * ignored by handleAttachedDevice.
     */
    private final List<String>                               handledDevices        = new ArrayList<>();
    /**
     * Devices waiting for a permission answer. Only the head has a request outstanding, and
     * permissionReceiver removes it and then asks for the next one.
     */
    private final Queue<UsbDevice>                           permissionQueue       = new LinkedList<>();

    /**
     * Used for both the daemon and the VHCI server; its ordinal is sent to clients in arg1 of the
     * state messages.
     */
    public enum DaemonState {
        UNKNOWN, STOPPED, STARTING, STARTED, ERROR;

        public boolean isError() {return ERROR == this;}

        public boolean isIdle() {return UNKNOWN == this || STOPPED == this;}

        public boolean isStarted() {return STARTED == this;}

        public boolean isStarting() {return STARTING == this;}
    }

    @NonNull
    private DaemonState state = DaemonState.UNKNOWN;
    @NonNull
    private DaemonState vhciState = DaemonState.UNKNOWN;
    /**
     * The VHCI port last reported to clients; it is written only when the VHCI state actually
     * changes.
     */
    private int         port      = -1;

    public class LocalBinder extends Binder {
        public DaemonConnection getService() {
            // Return this instance so clients can call its public methods
            return DaemonService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();

    /**
     * Receives broadcasts relating to permission tasks when attaching a USB device to the framework.
     */
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (USB_PERMISSION_ACTION.equals(action)) {
                // When the device is missing, the queue is not advanced, so later queued devices
                // wait until checkPermissionQueue runs again.
                if (device == null) {
                    Toast.makeText(getApplicationContext(), "Failed to retrieve selected device", Toast.LENGTH_LONG).show();
                    return;
                }

                boolean isGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                logger.trace("[UsbDaemon] usb device:{} permission grant:{}", device.getProductName(), isGranted);
                if (isGranted) {
                    // Granted devices are opened on the worker thread rather than inside this
                    // receiver.
                    handler.obtainMessage(MSG_ATTACH_DEVICE, device).sendToTarget();
                } else {
                    logger.warn("[UsbDaemon] usbPermission received NOT granted, device:{}", device.getProductName());
                }
                // The answered device is removed whether or not access was granted, and the
                // recheck sends the request for the next queued device. A denied device can be
                // queued again by a later recheck.
                permissionQueue.remove(device);
                checkPermissionQueue();
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            }
        }
    };


    /**
     * Receives broadcasts relating to adding or removing a USB device to the framework.
     */
    private final BroadcastReceiver usbEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.info("[UsbDaemon] usb action:{}", action);
            if (action != null) {
                // Attach and detach take the same path because reenumerateDevices compares the
                // full list and handles additions and removals alike.
                if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                    // try re-enumerate
                    reenumerateDevices();
                } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    reenumerateDevices();
                }
            }
        }
    };

    @Override
    public IBinder getBinder() {return messenger.getBinder();}

    /**
     * The handler runs on the main looper, so every client request handled inline below executes
     * on the main thread.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler(Looper.getMainLooper(), this));

    static class IncomingHandler extends Handler {
        /**
         * Held weakly so the Messenger does not keep a destroyed service alive; messages that
         * arrive after the service is collected are dropped.
         */
        private final WeakReference<DaemonService> serviceRef;

        IncomingHandler(Looper looper, DaemonService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            DaemonService service = serviceRef.get();
            if (service != null) {
                // msg.what must be a valid MessageType ordinal, otherwise values()[what] throws.
                // S2C values fall through to the default branch.
                switch (MessageType.values()[msg.what]) {
                    case C2S_REGISTER_CLIENT: {
                        service.registerClient(msg);
                        break;
                    }
                    case C2S_UNREGISTER_CLIENT: {
                        service.unregisterClient(msg);
                        break;
                    }

                    case C2S_GET_STATE: {
                        service.notifyState();
                        break;
                    }
                    case C2S_START_SERVER: {
                        // Removing any pending start first merges repeated start requests into
                        // one.
                        service.handler.removeMessages(MSG_START_DAEMON);
                        service.handler.obtainMessage(MSG_START_DAEMON).sendToTarget();
                        break;
                    }
                    case C2S_STOP_SERVER: {
                        // Clears every pending worker message and callback, including queued
                        // attach and detach work and the delayed listening start, so the stop runs
                        // next with nothing ahead of it.
                        service.handler.removeCallbacksAndMessages(null);
                        service.handler.obtainMessage(MSG_STOP_DAEMON).sendToTarget();
                        break;
                    }
                    case C2S_START_VHCI_SERVER: {
                        // arg1 carries the port, and the native server is started synchronously on
                        // the main thread.
                        service.startVhciServer(msg.arg1);
                        break;
                    }
                    case C2S_STOP_VHCI_SERVER: {
                        service.stopVhciServer();
                        break;
                    }

                    case C2S_SHUTDOWN: {
                        service.stopSelf();
                        break;
                    }

                    case C2S_DEVICE_LIST: {
                        service.sendDeviceList(msg);
                        // intentionally fallthrough
                    }
                    // Reached either directly or after a list reply. It queues every supported
                    // device that still lacks permission and requests access for the head.
                    case C2S_DEVICE_RECHECK_PERMISSION:
                         service.queueUnauthorizedDevices();
                        break;


                    default: {
                        logger.error("[UsbDaemon] Unknown handled message:{}", MessageType.values()[msg.what]);
                        super.handleMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * A request is sent only for the queue head, and only when that device is in attachedDevices.
     * For example, a head that was missing from the last enumeration waits until the next call.
     */
    private void checkPermissionQueue() {
        logger.trace("pending size:{}, currentDevices size:{}", permissionQueue.size(), attachedDevices.size());
        if (!permissionQueue.isEmpty()) {
            UsbDevice d = permissionQueue.peek();
            if (d != null) {
                if (attachedDevices.contains(d)) {
                    requestUsbPermission(d);
                } else {
                    logger.warn("[UsbDaemon] Device hasn't enumerated yet, skip issue permission");
                }
            }
        }
    }

    private void unregisterClient(Message msg) {
        clients.remove(msg.replyTo);
    }

    private void registerClient(Message msg) {
        // add does not check for an existing entry, so a client registered twice is notified twice
        // until it unregisters each copy.
        clients.add(msg.replyTo);
    }


    @Override
    public void onCreate() {
        logger.trace("");

        // Seeding the list means a device with this vendor/product pair never enters the
        // permission or attach path.
        handledDevices.add(String.format("%04x/%04x", 0x0bda, 0x8153)); // this device is always skipped on enumeration

        // The observer is obtained only when the Application implements the factory; otherwise
        // state goes only to Messenger clients.
        if (getApplication() instanceof ServiceCallback.ServiceCallbackFactory) {
            stateObserver = ((ServiceCallback.ServiceCallbackFactory) getApplication()).create();
            if (stateObserver != null) {
                stateObserver.onServiceBound(this);
            }
        }

        // create the usb callback interface class
        usbCallback = new UsbBridger();

        logger.info("[UsbDaemon] onCreate");

        // Daemon start and stop and device attach and detach are serialized on this worker thread,
        // away from the main looper.
        HandlerThread thread = new HandlerThread("UsbDaemonThread");
        thread.start();
        looper = thread.getLooper();
        handler = new DeviceHandler(looper);

        // The daemon starts as soon as the service is created, without waiting for a client
        // request.
        handler.obtainMessage(MSG_START_DAEMON).sendToTarget();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // In-process callers get the LocalBinder, and through the returned connection they can
        // reach the Messenger binder with getBinder.
        return binder;
    }

    @Override
    public void onDestroy() {
        logger.trace("+");
        logger.info("[UsbDaemon] onDestroy");
        looper.getThread();
        // Pending work is dropped so the stop message comes next; quitSafely still delivers
        // messages already queued, so the stop runs before the thread ends.
        handler.removeCallbacksAndMessages(null);
        handler.obtainMessage(MSG_STOP_DAEMON).sendToTarget();
        looper.quitSafely();
        // The VHCI shutdown and the receiver teardown run here on the main thread, separately from
        // the worker's stop.
        stopVhciServer();
        stopListening();
        logger.trace("-");
    }

    private class DeviceHandler extends Handler {
        public DeviceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_DAEMON: {
                    startDaemon();
                    break;
                }
                case MSG_STOP_DAEMON: {
                    stopDaemon();
                    break;
                }
                case MSG_ATTACH_DEVICE: {
                    UsbDevice usbDevice = (UsbDevice) msg.obj;
                    attachDevice(usbDevice);
                    break;
                }
                case MSG_DETACH_DEVICE: {
                    UsbDevice usbDevice = (UsbDevice) msg.obj;
                    detachDevice(usbDevice);
                    break;
                }
                default: {
                    break;
                }
            }
        }

        @androidx.annotation.WorkerThread()
        private void attachDevice(UsbDevice usbDevice) {
            logger.trace("");

            if (usbDevice == null) {
                return;
            }
            // Devices delivered while the daemon is not STARTED are dropped, and they are picked
            // up only by a later enumeration or permission grant.
            if (state.isStarted()) {
                String speed = UsbDeviceUtils.getDeviceSpeed(usbDevice);
                openDevice(usbDevice, speed);
            } else {
                logger.warn("[UsbDaemon] daemon haven't started, skip it");
            }
        }

        @androidx.annotation.WorkerThread()
        private void detachDevice(UsbDevice usbDevice) {
            logger.trace("");
            // Only devices that this service opened are removed; the lookup uses the same
            // device-name key that openDevice stored.
            if (usbDevice != null && state.isStarted() && openConnections.containsKey(usbDevice.getDeviceName())) {
                try (DaemonSocketClient daemonClient = new DaemonSocketClient()) {
                    boolean connectionRemoved = daemonClient.removeDevice(usbDevice);
                    if (connectionRemoved) {
                        // The connection is closed and clients are told only after the daemon
                        // confirms removal, 50 ms later on the worker thread. If removal is not
                        // confirmed, the connection stays open and in the map.
                        DaemonService.this.handler.postDelayed(() -> {
                                    UsbDeviceConnection connection = openConnections.remove(usbDevice.getDeviceName());
                                    if (connection != null) {
                                        connection.close();
                                    }
                                    notifyDeviceRemoved(usbDevice);
                                },
                                50);
                    }
                }
            }
        }
    }

    private void closeOpenConnections() {
        logger.trace("");
        try {
            for (UsbDeviceConnection usbDeviceConnection : openConnections.values()) {
                if (usbDeviceConnection != null) {
                    usbDeviceConnection.close();
                }
            }
        } catch (Exception ex) {
            logger.warn("[UsbDaemon] clearInUseArray exception:\n", ex);
        }
        // The map is emptied even when a close throws during the loop above.
        openConnections.clear();
    }

    private void setState(DaemonState newState, String message) {
        // Notifies only on a real change. For example, STARTING to STARTED notifies, while STARTED
        // to STARTED does nothing and ignores the message argument.
        if (state != newState) {
            logger.trace("state:{}", newState);
            state = newState;
            stateMessage = message;
            notifyState();
        }
    }


    private void setVhciState(DaemonState newState, int portNumber) {
        // Uses the same change check as setState, and port is written only together with a new
        // state: first STARTING with the requested port, then STARTED or ERROR with startServer's
        // return value.
        if (vhciState != newState) {
            logger.trace("state:{}", newState);
            vhciState = newState;
            port = portNumber;
            notifyVhciState();
        }
    }

    private void stopListening() {
        logger.trace("");
        closeOpenConnections();
        unregisterUsbReceiver();
        unregisterPermissionReceiver();

        // Clearing the snapshot makes the next startListening treat every present device as newly
        // attached.
        attachedDevices.clear();
    }

    private void startListening() {
        logger.trace("");
        closeOpenConnections();
        // The permission receiver is registered before reenumerateDevices because enumeration may
        // request permission and the answer arrives as a broadcast on that receiver.
        registerPermissionReceiver();
        reenumerateDevices();
        registerUsbReceiver();
    }


    private void sleepQuietly(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Starts only from UNKNOWN, STOPPED or ERROR. A daemon left in STARTING is never restarted
     * here.
     */
    @androidx.annotation.WorkerThread()
    synchronized private void startDaemon() {
        logger.trace("");

        if (state.isStarted()) {
            return;
        }

        if (!state.isIdle() && !state.isError()) {
            return;
        }

        // Clients receive two notifications: STARTING, then STARTED or ERROR.
        setState(DaemonState.STARTING, null);

        // The JNI instance is created once and reused on later restarts.
        if (usbJni == null) {
            usbJni = SRUsbJNI.getInstance(getApplicationContext());
        }

        boolean ok = usbJni.initStub();
        setState(ok ? DaemonState.STARTED : DaemonState.ERROR, null);

        if (ok) {
            // Listening starts one second after a successful init, on the main thread. A stop
            // request in that window removes this callback.
            handler.postDelayed(() -> {
                if (usbCallback != null) {
                    usbCallback.setStub(usbJni);
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (state.isStarted()) {
                        startListening();
                    }
                });
            }, 1000);
        }
    }

    synchronized private void startVhciServer(int port) {
        logger.trace("port:{}", port);

        // Starts only from UNKNOWN or STOPPED; a server left in ERROR or STARTING is not restarted
        // here.
        if (vhciState.isStarted()) {
            return;
        }

        if (!vhciState.isIdle()) {
            return;
        }

        setVhciState(DaemonState.STARTING, port);

        if (usbServerJni == null) {
            usbServerJni = SRUsbServerJNI.getInstance();
        }

        int ret = usbServerJni.startServer(port);
        // Any non-negative return counts as success and becomes the reported port, while a
        // negative value sets ERROR and is stored as the port.
        boolean ok = (ret >= 0);

        if (ok) {
            // Listeners are attached only after a successful start.
            usbServerJni.setServerListener(usbCallback);
            usbServerJni.setDeviceListener(usbCallback);
        }
        setVhciState(ok ? DaemonState.STARTED : DaemonState.ERROR, ret);
    }

    private void unregisterUsbReceiver() {
        // The flag skips unregistering a receiver that was never registered; a failed unregister
        // is logged and the flag is still cleared.
        if (usbReceiverRegistered) {
            try {
                unregisterReceiver(usbEventReceiver);
            } catch (Exception e1) {
                logger.error("[UsbDaemon] stopUsbDeviceListening receiver exception:{}", e1.getMessage());
            }
            usbReceiverRegistered = false;
        }
    }

    private void unregisterPermissionReceiver() {
        if (permissionReceiverRegistered) {
            try {
                unregisterReceiver(permissionReceiver);
            } catch (Exception e) {
                logger.error("[UsbDaemon] stopUsbPermissionListening receiver exception:{}", e.getMessage());
            }
            permissionReceiverRegistered = false;
        }
    }

    synchronized private void stopDaemon() {
        logger.trace("+");

        // Acts only when STARTED; from STARTING or ERROR nothing is torn down and the state is
        // unchanged.
        if (!state.isIdle() && state.isStarted()) {
            if (usbJni != null) {
                usbJni.stopAndDeinit();
                // The bridger's stub is cleared right after native deinit, so it no longer refers
                // to a stopped stub.
                if (usbCallback != null) {
                    usbCallback.setStub(null);
                }
            }

            stopListening();

            setState(DaemonState.STOPPED, null);
        }
        logger.trace("-");
    }

    synchronized private void stopVhciServer() {

        logger.trace("+");

        // Only a STARTED server is stopped. vhciState is set directly rather than through
        // setVhciState, so port keeps its last value, and clients are notified once.
        if (!vhciState.isIdle() && vhciState.isStarted()) {
            if (usbServerJni != null) {
                usbServerJni.stopServer();
                vhciState = DaemonState.STOPPED;
                usbServerJni.setServerListener(null);
                usbServerJni.setDeviceListener(null);
            }

            notifyVhciState();
        }

        logger.trace("-");
    }

    private void markDeviceHandled(int vendorId, int productId) {
        logger.trace("");
        String last = String.format("%04x/%04x", vendorId, productId);
        if (!handledDevices.contains(last)) {
            handledDevices.add(last);
        }
    }

    @androidx.annotation.MainThread()
    private void handleAttachedDevice(UsbDevice usbDevice) {
        // Builds the key in the same format as handledDevices; for example, vendor 0x1234 and
        // product 0xab give "1234/00ab".
        String last = String.format("%04x/%04x", usbDevice.getVendorId(), usbDevice.getProductId());
        // devices marked as handled are skipped
        if (handledDevices.contains(last)) {
            return;
        }
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager == null) {
            showUsbServiceMissing();
            return;
        }
        boolean hasPermission = usbManager.hasPermission(usbDevice);
        // Devices that already have permission go straight to the worker to be opened. Unsupported
        // devices without permission are ignored.
        if (hasPermission) {
            handler.obtainMessage(MSG_ATTACH_DEVICE, usbDevice).sendToTarget();
        } else {
            if (UsbDeviceUtils.isSupportedDevice(usbDevice)) {
                if (!permissionQueue.contains(usbDevice)) {
                    permissionQueue.add(usbDevice);
                    // The request is sent only when this device became the queue head, meaning the
                    // queue was empty; otherwise it waits its turn.
                    if (permissionQueue.peek() == usbDevice) {
                        requestUsbPermission(usbDevice);
                    }
                }
            }
        }
    }

    @androidx.annotation.MainThread()
    private void queueUnauthorizedDevices() {
        logger.trace("");
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager == null) {
            showUsbServiceMissing();
            return;
        }
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        // Collects every supported device that lacks permission, without duplicates, and then
        // requests access for the head only.
        for (UsbDevice usbDevice : usbDevices.values()) {
            if (!usbManager.hasPermission(usbDevice)) {
                if (!permissionQueue.contains(usbDevice)) {
                    if (UsbDeviceUtils.isSupportedDevice(usbDevice)) {
                        permissionQueue.add(usbDevice);
                    }
                }
            }
        }
        checkPermissionQueue();
    }


    @androidx.annotation.MainThread()
    private void reenumerateDevices() {
        logger.trace("");
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager == null) {
            showUsbServiceMissing();
            return;
        }
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        logger.info("[UsbDaemon] reenumerate UsbManager list size:{}", usbDevices.size());
        // Example: if attachedDevices is {A, B} and UsbManager now reports {B, C}, A gets a detach
        // message, C goes through handleAttachedDevice, and B is left alone.
        for (UsbDevice d : attachedDevices) {
            if (!usbDevices.containsValue(d)) {
                handler.obtainMessage(MSG_DETACH_DEVICE, d).sendToTarget();
            }
        }

        for (UsbDevice d : usbDevices.values()) {
            if (!attachedDevices.contains(d)) {
                handleAttachedDevice(d);
            }
        }

        // Queued devices that are no longer present are dropped, so no permission request is sent
        // for an unplugged device.
        for (Iterator<UsbDevice> iterator = permissionQueue.iterator(); iterator.hasNext(); ) {
            UsbDevice d = iterator.next();
            if (!usbDevices.containsValue(d)) {
                iterator.remove();
                logger.trace("Remove permissionRequestQueue:{}", permissionQueue.size());
            }
        }

        // The snapshot is replaced only after the comparison, because both loops above check
        // against the previous list.
        attachedDevices.clear();
        attachedDevices.addAll(usbDevices.values());

    }

    @androidx.annotation.MainThread()
    private void sendDeviceList(Message msg) {
        logger.trace("");
        if (msg == null || msg.replyTo == null) {
            return;
        }

        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager == null) {
            showUsbServiceMissing();
            return;
        }
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();

        ArrayList<UsbDevice> list = new ArrayList<>();
        // Reports only devices that have an open connection and that UsbManager still lists. The
        // reply goes to the requesting client only, and a failed send is ignored.
        for (String key : openConnections.keySet()) {
            UsbDevice device = usbDevices.get(key);
            if (device != null) {
                list.add(device);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(LIST_KEY, list);

        Message resp = Message.obtain(null, MessageType.S2C_DEVICE_LIST.ordinal());
        resp.setData(bundle);

        try {
            msg.replyTo.send(resp);
        } catch (RemoteException e) {
        }
    }

    private void registerPermissionReceiver() {
        final IntentFilter filter = new IntentFilter(USB_PERMISSION_ACTION);
        // RECEIVER_NOT_EXPORTED limits the permission broadcast to this app, which matches the
        // package set on the request intent.
        ContextCompat.registerReceiver(this, permissionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        permissionReceiverRegistered = true;

    }

    private void registerUsbReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbEventReceiver, filter);
        usbReceiverRegistered = true;
    }

    private void notifyDeviceAdded(UsbDevice device) {
        logger.debug("[UsbDaemon] add device:{}", UsbDeviceUtils.toDebugString(device));
        if (device == null) {
            return;
        }
        // A client whose send fails is removed from the static list; the device travels as the
        // message obj.
        for (Messenger client : clients) {
            Message msg = Message.obtain(null, MessageType.S2C_DEVICE_ADDED.ordinal(), device);
            try {
                client.send(msg);
            } catch (RemoteException e) {
                clients.remove(client);
            }
        }
    }

    private void notifyDeviceRemoved(UsbDevice device) {
        logger.warn("[UsbDaemon] remove device:{}", UsbDeviceUtils.toDebugString(device));
        if (device == null) {
            return;
        }
        for (Messenger client : clients) {
            Message msg = Message.obtain(null, MessageType.S2C_DEVICE_REMOVED.ordinal(), device);
            try {
                client.send(msg);
            } catch (RemoteException e) {
                clients.remove(client);
            }
        }
    }

    private void notifyVhciState() {
        for (Messenger client : clients) {
            // arg1 carries the VHCI state ordinal, and the port goes in the bundle under PORT_KEY.
            Message msg = Message.obtain(null, MessageType.S2C_VHCI_STATE_CHANGED.ordinal(), vhciState.ordinal(), 0);
            Bundle bundle = new Bundle();
            bundle.putInt(PORT_KEY, port);
            msg.setData(bundle);
            try {
                client.send(msg);
            } catch (RemoteException e) {
                clients.remove(client);
            }
        }
    }

    private void notifyState() {
        if (stateObserver != null) {
            // The in-process observer is told first, then each client receives the state ordinal
            // in arg1.
            stateObserver.onState(state);
        }
        for (Messenger client : clients) {

            Message msg = Message.obtain(null, MessageType.S2C_STATE_CHANGED.ordinal(), state.ordinal(), 0);
            if (stateMessage != null) {
                Bundle bundle = new Bundle();
                bundle.putString(MESSAGE_KEY, stateMessage);
                msg.setData(bundle);
            }
            try {
                client.send(msg);
            } catch (RemoteException e) {
                clients.remove(client);
            }
        }
        // Clearing here means later notifications carry no text unless setState supplies a new
        // message.
        stateMessage = null;
    }

    private void requestUsbPermission(UsbDevice usbDevice) {
        logger.trace("");
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager == null) {
            showUsbServiceMissing();
            return;
        }

        Intent permissionIntent = new Intent(USB_PERMISSION_ACTION);
        permissionIntent.setPackage(getPackageName());
        // The explicit package and FLAG_MUTABLE let UsbManager add the device and grant extras
        // that permissionReceiver reads.
        PendingIntent permissionPendingIntent = PendingIntent.getBroadcast(this, 0, permissionIntent, PendingIntent.FLAG_MUTABLE);
        usbManager.requestPermission(usbDevice, permissionPendingIntent);
        logger.debug("[UsbDaemon]request permission for device:{}", usbDevice.getProductName());
    }

    @androidx.annotation.WorkerThread()
    void openDevice(UsbDevice usbDevice, String speed) {

        logger.trace("speed:{}", speed);

        if (usbDevice == null) {
            return;
        }

        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager == null) {
            showUsbServiceMissing();
            return;

        }
        UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);
        // If the device cannot be opened it is dropped without a retry.
        if (usbDeviceConnection == null) {
            logger.error("[UsbDaemon] add device failed, Could not open device connection == null, perhaps device now unplugged?");
            return;
        }

        // A null or empty speed is replaced by a guess from the open connection.
        if (speed == null || speed.isEmpty()) {
            speed = UsbDeviceUtils.getConnectionSpeed(usbDeviceConnection);
            logger.warn("[UsbDaemon] add device, guess speed:{}", speed);
        }

        boolean deviceOpened = false;
        try (DaemonSocketClient daemonClient = new DaemonSocketClient()) {
            // adoptFd hands the connection's descriptor to the ParcelFileDescriptor. detachFd
            // always takes it back, so closing the ParcelFileDescriptor at the end of the block
            // leaves open the descriptor that the connection still uses.
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.adoptFd(usbDeviceConnection.getFileDescriptor())) {
                boolean added;
                try {
                    added = daemonClient.addDevice(usbDevice, speed, new FileDescriptor[]{fd.getFileDescriptor()}, usbDeviceConnection.getRawDescriptors());
                } finally {
                    fd.detachFd();
                }
                if (added) {
                    deviceOpened = true;
                    openConnections.put(usbDevice.getDeviceName(), usbDeviceConnection);
                    notifyDeviceAdded(usbDevice);
                }

            } catch (IOException e) {
                // the connection is closed below when the device was not opened
            }
        }
        // When the daemon did not accept the device, or an IOException occurred, the connection is
        // closed here; on success it stays open and is owned by openConnections.
        if (!deviceOpened) {
            usbDeviceConnection.close();
        }
    }


    private void showUsbServiceMissing() {
        logger.error("[UsbDaemon] No USB Service! Does your Android device support USB Host?");
        Toast.makeText(getApplicationContext(),
                "No USB Service! Does your Android device support USB Host?",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public UsbBridger getDaemonInfo() {
        // Returns the bridger created in onCreate, whose stub is set after the daemon starts and
        // cleared when it stops.
        return usbCallback;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts the daemon again.
        return START_STICKY;
    }

}
