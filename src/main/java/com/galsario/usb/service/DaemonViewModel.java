/*
 * Client side of a bound DaemonService. connect binds and starts the service; once bound, the view
 * model wraps the service binder in a Messenger, registers its own reply Messenger and asks for
 * the current state. Commands go out as Messages whose what is the MessageType ordinal and whose
 * arg1 carries a port. Replies arrive on the main looper in DaemonMessageHandler, which decodes
 * them and calls an inner listener. That listener updates the cached devices, message and VHCI
 * port, posts to LiveData, then forwards each event to the constructor's listener.
 */
package com.galsario.usb.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.usb.UsbBridger;

public class DaemonViewModel extends ViewModel {
    private static final Logger log = LoggerFactory.getLogger("ST-DaemonService");

    private final Context context;
    private final DaemonListener listener;

    /**
     * Set from the LocalBinder in onServiceConnected and cleared by onServiceDisconnected and
     * disconnect.
     */
    private DaemonConnection daemonBinder;
    /**
     * Null until bound; every send checks it, so commands issued before onServiceConnected are
     * dropped and report false.
     */
    private Messenger daemonMessenger;
    /**
     * Sent as replyTo on every outgoing message; its handler runs on the main looper.
     */
    private final Messenger clientMessenger;

    private final MutableLiveData<DaemonService.DaemonState> stateData = new MutableLiveData<>();
    /**
     * Error text from the latest forwarded state change; null until one arrives.
     */
    private String message = null;
    private final MutableLiveData<DaemonService.DaemonState> vhciStateData = new MutableLiveData<>();
    /**
     * Stays -1 until the first VHCI state message reports a port.
     */
    private int vhciPort = -1;
    private final MutableLiveData<RefreshState> refreshStateData = new MutableLiveData<>();
    private final MutableLiveData<List<UsbDevice>> deviceListData = new MutableLiveData<>();
    /**
     * Mutated by add, remove and list events; LiveData receives a fresh copy each time, so
     * observers never hold this instance.
     */
    private final List<UsbDevice> devices = new ArrayList<>();
    private final MutableLiveData<UsbBridger> connectionData = new MutableLiveData<>();
    /**
     * Result of bindService, so disconnect only unbinds what was actually bound.
     */
    private boolean bound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            log.trace("");
            // The cast requires the binder to be DaemonService's LocalBinder; any other binder
            // throws ClassCastException here.
            daemonBinder = ((DaemonService.LocalBinder) binder).getService();
            final UsbBridger usbInfo = daemonBinder.getDaemonInfo();
            connectionData.postValue(usbInfo);
            daemonMessenger = new Messenger(daemonBinder.getBinder());
            // C2S_GET_STATE goes out only after C2S_REGISTER_CLIENT was sent successfully; both
            // carry clientMessenger as replyTo.
            if (registerClient()) {
                sendCommand(DaemonService.MessageType.C2S_GET_STATE);
            }
            if (listener != null) {
                listener.onConnectionChanged(usbInfo);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log.trace("");
            // Clearing the messenger makes isConnected false and turns later commands into no-ops;
            // bound stays set, so disconnect still unbinds.
            daemonBinder = null;
            daemonMessenger = null;
            connectionData.postValue(null);
            if (listener!=null) {
                listener.onDisconnected();
            }
        }
    };

    public interface DaemonListener {
        void onDisconnected();

        void onConnectionChanged(UsbBridger daemonInfo);

        void onDeviceAdded(UsbDevice device);

        void onDeviceRemoved(UsbDevice device);

        void onDeviceList(List<UsbDevice> result);

        void onStateChanged(DaemonService.DaemonState state, String errmsg);

        void onVhciStateChanged(DaemonService.DaemonState state, int port);

        void onRefreshStateChanged(@NonNull RefreshState state);
    }

    public DaemonViewModel(Context context, DaemonListener listener) {
        this.context = context;
        this.listener = listener;
        // Because the handler uses the main looper, the inner listener below changes devices,
        // message and vhciPort on the main thread only.
        this.clientMessenger = new Messenger(new DaemonMessageHandler(Looper.getMainLooper(),
                new DaemonListener() {
                    @Override
                    public void onDisconnected() {}

                    @Override
                    public void onConnectionChanged(UsbBridger daemonInfo) {}

                    @Override
                    public void onDeviceAdded(UsbDevice device) {
                        if (device == null) {
                            return;
                        }
                        devices.add(device);
                        final List<UsbDevice> devices = new ArrayList<>();
                        devices.addAll(DaemonViewModel.this.devices);
                        deviceListData.postValue(devices);
                        if (listener != null) {
                            listener.onDeviceAdded(device);
                        }
                    }

                    @Override
                    public void onDeviceRemoved(UsbDevice device) {
                        if (device == null) {
                            return;
                        }
                        // List.remove drops only the first equal entry, so a device added twice
                        // stays listed once after one removal.
                        devices.remove(device);
                        final List<UsbDevice> devices = new ArrayList<>();
                        devices.addAll(DaemonViewModel.this.devices);
                        deviceListData.postValue(devices);
                        if (listener != null) {
                            listener.onDeviceRemoved(device);
                        }
                    }

                    @Override
                    public void onDeviceList(List<UsbDevice> result) {
                        log.trace("list size:{}", result.size());
                        // A list reply ends any refresh started by requestDeviceList.
                        refreshStateData.postValue(RefreshState.IDLE);
                        // The cache is replaced wholesale, not merged with earlier add and remove
                        // events.
                        devices.clear();
                        devices.addAll(result);
                        List<UsbDevice> devices = new ArrayList<>();
                        devices.addAll(result);
                        deviceListData.postValue(devices);
                        if (listener != null) {
                            listener.onDeviceList(result);
                            listener.onRefreshStateChanged(RefreshState.IDLE);
                        }
                    }

                    @Override
                    public void onStateChanged(DaemonService.DaemonState state, String errmsg) {
                        stateData.postValue(state);
                        // Stored directly rather than posted, so getMessage shows the new text at
                        // once while stateData is delivered later.
                        message = errmsg;
                        if (listener != null) {
                            listener.onStateChanged(state, errmsg);
                        }
                    }

                    @Override
                    public void onVhciStateChanged(DaemonService.DaemonState state, int port) {
                        log.trace("state:{}, port:{}", state, port);
                        vhciStateData.postValue(state);
                        vhciPort = port;
                        if (listener != null) {
                            listener.onVhciStateChanged(state, port);
                        }
                    }

                    // Left empty because requestDeviceList and the list handler above report
                    // refresh state to the outer listener themselves.
                    @Override
                    public void onRefreshStateChanged(@NonNull DaemonViewModel.RefreshState state) {
                    }
                }));
    }

    /**
     * Returns early while a daemon Messenger exists; otherwise binds and also starts the service,
     * so the service stays started after unbinding.
     */
    public synchronized void connect() {
        log.trace("");
        if (isConnected()) return;

        final Intent intent = new Intent(context, DaemonService.class);
        // BIND_ABOVE_CLIENT ranks the service as more important than this app when the system
        // chooses what to kill.
        bound = context.bindService(intent, serviceConnection, Context.BIND_ABOVE_CLIENT);
        context.startService(intent);
    }

    public void requestState() {
        log.trace("");
        sendCommand(DaemonService.MessageType.C2S_GET_STATE);
    }

    public void requestDeviceList() {
        log.trace("");
        // REFRESHING is set before sending. If the send fails because there is no connection, no
        // list reply comes, so the state goes back to IDLE.
        refreshStateData.postValue(RefreshState.REFRESHING);
        final boolean sent = sendCommand(DaemonService.MessageType.C2S_DEVICE_LIST);
        if (!sent) {
            refreshStateData.postValue(RefreshState.IDLE);
        }
        // The outer listener sees REFRESHING here and IDLE again when the list arrives, or IDLE
        // right away if nothing was sent.
        if (listener != null) {
            listener.onRefreshStateChanged(sent ? RefreshState.REFRESHING : RefreshState.IDLE);
        }
    }

    public void recheckPermission() {
        log.trace("");
        sendCommand(DaemonService.MessageType.C2S_DEVICE_RECHECK_PERMISSION);
    }

    public void startVhciServer(int port) {
        log.trace("port:{}", port);
        sendCommandWithPort(DaemonService.MessageType.C2S_START_VHCI_SERVER, port);
    }

    /**
     * Three independent sends in this order; a failed send does not stop the ones after it.
     */
    public void shutdownDaemon() {
        log.trace("");
        sendCommand(DaemonService.MessageType.C2S_STOP_SERVER);
        sendCommand(DaemonService.MessageType.C2S_STOP_VHCI_SERVER);
        sendCommand(DaemonService.MessageType.C2S_SHUTDOWN);
    }

    public void stopVhciServer() {
        log.trace("");
        sendCommand(DaemonService.MessageType.C2S_STOP_VHCI_SERVER);
    }

    public String getMessage() {
        return message;
    }

    public MutableLiveData<DaemonService.DaemonState> getStateData() {
        return stateData;
    }

    public MutableLiveData<List<UsbDevice>> getDeviceListData() {
        return deviceListData;
    }

    public MutableLiveData<RefreshState> getRefreshStateData() {
        return refreshStateData;
    }

    public MutableLiveData<UsbBridger> getConnectionData() {
        return connectionData;
    }

    public int getVhciPort() {
        return vhciPort;
    }

    public MutableLiveData<DaemonService.DaemonState> getVhciStateData() {
        return vhciStateData;
    }

    /**
     * True from onServiceConnected until disconnect or onServiceDisconnected; a bind still pending
     * reads as not connected.
     */
    public boolean isConnected() {
        return daemonMessenger != null;
    }

    /**
     * Unregisters while the messenger can still reach the service, then unbinds; the listener gets
     * onDisconnected even when nothing was connected.
     */
    public synchronized void disconnect() {
        log.trace("");
        if (daemonMessenger != null) {
            unregisterClient();
        }
        if (bound) {
            bound = false;
            context.unbindService(serviceConnection);
        }
        daemonMessenger = null;
        daemonBinder = null;
        connectionData.postValue(null);
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    /**
     * All three wrappers go through sendMessage, differing only in whether obj or arg1 is filled.
     */
    private boolean sendCommand(DaemonService.MessageType msgType) {
        return sendMessage(msgType, null, 0);
    }

    private boolean sendCommandWithPort(DaemonService.MessageType msgType, int port) {
        return sendMessage(msgType, null, port);
    }

    @SuppressWarnings("SameParameterValue")
    private boolean sendCommandWithObject(DaemonService.MessageType msgType, Object object) {
        return sendMessage(msgType, object, 0);
    }

    /**
     * Returns true once the Message is handed over; returns false when not connected or on
     * RemoteException, which also shows a Toast with the error.
     */
    private boolean sendMessage(DaemonService.MessageType msgType, Object object, int port) {
        if (daemonMessenger != null) {
            try {
                // what holds the MessageType ordinal, so both sides must share the same enum
                // order; DaemonMessageHandler indexes values() the same way.
                Message msg = Message.obtain(null, msgType.ordinal());
                if (object != null) {
                    msg.obj = object;
                }
                // arg1 is always written, 0 when no port is given.
                msg.arg1 = port;
                msg.replyTo = clientMessenger;
                daemonMessenger.send(msg);
                return true;
            } catch (RemoteException e) {
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                log.error("Sending daemon msg, perhaps daemon is disconnected?, {}",
                        e.getLocalizedMessage());
            }
        }
        return false;
    }

    private boolean registerClient() {
        log.trace("");
        return sendCommand(DaemonService.MessageType.C2S_REGISTER_CLIENT);
    }

    private void unregisterClient() {
        log.trace("");
        sendCommand(DaemonService.MessageType.C2S_UNREGISTER_CLIENT);
    }

    private static class DaemonMessageHandler extends Handler {
        /**
         * Cached once so each incoming message does not copy the enum array.
         */
        private final DaemonService.MessageType[] msgTypes = DaemonService.MessageType.values();
        private final DaemonListener listener;
        /**
         * Last forwarded daemon state; starts null so the first state always passes through.
         */
        private DaemonService.DaemonState lastState;

        DaemonMessageHandler(Looper looper, DaemonListener listener) {
            super(looper);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // A what value outside the MessageType range throws ArrayIndexOutOfBoundsException;
            // in-range types without a case go to the default handler.
            final DaemonService.MessageType msgType = msgTypes[msg.what];
            switch (msgType) {
                case S2C_STATE_CHANGED:
                    onStateChanged(msg);
                    break;
                case S2C_VHCI_STATE_CHANGED:
                    onVhciStateChanged(msg);
                    break;
                case S2C_DEVICE_ADDED:
                    onDeviceAdded(msg);
                    break;
                case S2C_DEVICE_REMOVED:
                    onDeviceRemoved(msg);
                    break;
                case S2C_DEVICE_LIST:
                    onDeviceList(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        private void onStateChanged(@NonNull Message msg) {
            // Error text travels in the data Bundle under "message", while the state is the
            // DaemonState ordinal in arg1.
            String errmsg = msg.getData().getString("message");
            try {
                // An arg1 outside DaemonState's range is caught and logged instead of crashing the
                // main thread.
                notifyState(DaemonService.DaemonState.values()[msg.arg1], errmsg);
            } catch (Exception e) {
                log.error("Exception:\n", e);
            }
        }

        private void onVhciStateChanged(@NonNull Message msg) {
            // The port comes from the Bundle key "port", not arg1; a missing key reads as 0.
            final int port = msg.getData().getInt("port");
            try {
                final DaemonService.DaemonState state = DaemonService.DaemonState.values()[msg.arg1];
                if (listener != null) {
                    // VHCI states are not compared with the previous one, so every message is
                    // forwarded.
                    listener.onVhciStateChanged(state, port);
                }
            } catch (Exception e) {
                log.error("Exception:\n", e);
            }
        }

        private void onDeviceAdded(@NonNull Message msg) {
            // The device arrives as msg.obj; a null object is ignored.
            final UsbDevice device = (UsbDevice) msg.obj;
            if (listener != null && device != null) {
                listener.onDeviceAdded(device);
            }
        }

        private void onDeviceRemoved(@NonNull Message msg) {
            final UsbDevice device = (UsbDevice) msg.obj;
            if (listener != null && device != null) {
                listener.onDeviceRemoved(device);
            }
        }

        private void onDeviceList(@NonNull Message msg) {
            log.trace("");
            // The list is read from the data Bundle under "list" and handed on as is.
            ArrayList<UsbDevice> list = msg.getData().getParcelableArrayList("list");
            if (listener != null) {
                listener.onDeviceList(list);
            }
        }

        // Only forwards a state change when it differs from the last one seen
        private void notifyState(DaemonService.DaemonState state, String errmsg) {
            // Objects.equals copes with the initial null; if the same state arrives twice with
            // different text, only the first text is forwarded.
            if (!Objects.equals(lastState, state)) {
                lastState = state;
                if (listener != null) {
                    listener.onStateChanged(state, errmsg);
                }
            }
        }
    }

    /**
     * Whether a device list request is waiting for its reply.
     */
    public enum RefreshState {
        IDLE,
        REFRESHING,
    }
}
