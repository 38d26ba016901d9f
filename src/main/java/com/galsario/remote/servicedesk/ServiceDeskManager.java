/*
 * Relays service-desk events from a bound client service's websocket to registered listeners on
 * the main thread. start binds the service and creates the main-thread Handler. Once bound, the
 * manager registers itself as the websocket listener and sends the subscribe request for the
 * service_desk channel. Incoming messages are dispatched by type to parsers that turn the JSON
 * payload into channel, session or session-log callbacks. Status reports flip an online flag, and
 * listeners hear about it when it changes and when they register, while stop unsubscribes, unbinds
 * and clears the singleton.
 */
package com.galsario.remote.servicedesk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;
import com.galsario.braravik.json.BraravikChannelJson;
import com.galsario.braravik.json.BraravikSupportSessionJson;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.ServiceListener;
import com.galsario.remote.utils.json.GsonHolder;
import com.galsario.remote.websocket.message.UpdateMessage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskManager implements ServiceListener {
    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Possible kind strings of a channel update. onChannelUpdate forwards the received kind
     * without checking it against these.
     */
    public static final String KIND_REMOVE = "remove";
    public static final String KIND_UPDATE = "update";
    public static final String KIND_PERMISSION = "permission";

    // session update result define
    public static final int SESSION_ACTION_CREATED = 0;
    /**
     * These action codes are computed in onSessionUpdate and passed to each listener's
     * onSessionUpdated.
     */
    public static final int SESSION_ACTION_DELETED = 1;
    public static final int SESSION_ACTION_UPDATED = 2;

    public static final String CHANNEL_SERVICE_DESK = "service_desk";
    /**
     * Subscribe request adding the service_desk channel. It is sent after each bind and again on
     * every status 4 report while bound.
     */
    public static final String SUBSCRIBE_ADD_MESSAGE = "{\"action\": \"subscribe\",\"add_channels\": [\"" + CHANNEL_SERVICE_DESK + "\"]}";
    /**
     * Counterpart request sent by unsubscribeChannel during stop.
     */
    public static final String SUBSCRIBE_REMOVE_MESSAGE = "{\"action\": \"subscribe\",\"remove_channels\": [\"" + CHANNEL_SERVICE_DESK + "\"]}";

    /**
     * stop clears this, so getInstance after stop builds a new manager with no listeners and no
     * binding.
     */
    private static ServiceDeskManager instance;
    /**
     * Created in start. onStatusChanged and onMessage post to it, so they need start to have run
     * first.
     */
    private Handler handler;

    /**
     * Becomes true when status 4 is reported and false on any other status. It changes only
     * through updateConnected, inside posted runnables.
     */
    private boolean connected = false;
    /**
     * Set true in onBound and false on unbinding or unbound. Every send to the service checks it
     * first.
     */
    private boolean bound;
    private ClientServiceApi service;
    private ServiceConnectionCallback serviceConnection;

    /**
     * A HashSet, so registering the same listener twice keeps one entry. The posted dispatch
     * runnables iterate over it.
     */
    private final Set<ServiceDeskListener> listeners = new HashSet<>();

    /**
     * Lazily creates the singleton under the class lock, so concurrent first calls share one
     * instance.
     */
    public static ServiceDeskManager getInstance() {
        synchronized (ServiceDeskManager.class) {
            if (instance == null) {
                instance = new ServiceDeskManager();
            }
            return instance;
        }
    }

    private ServiceDeskManager() {
    }

    @androidx.annotation.UiThread
    private void onChannelUpdate(@NonNull JsonElement data) {
        final ChannelUpdateMessage message = GsonHolder.getGson().fromJson(data, ChannelUpdateMessage.class);

        if (message == null) {
            logger.warn("data format error:{}", data);
            return;
        }

        for (ServiceDeskListener listener : listeners) {
            listener.onChannelUpdated(message.channelId, message.kind, message.data);
        }
    }

    @androidx.annotation.UiThread
    private void onSessionUpdate(@NonNull JsonElement data) {
        final SessionUpdateMessage message = GsonHolder.getGson().fromJson(data, SessionUpdateMessage.class);
        if (message == null) {
            logger.warn("data format error:{}", data);
            return;
        }
        final int sessionId = message.sessionId;
        final BraravikSupportSessionJson dataBefore = message.dataBefore;
        final BraravikSupportSessionJson dataAfter = message.dataAfter;

        // Worked cases: no before-data with after-data gives CREATED. Both sides present with an
        // after status of "deleted" gives DELETED. Everything else gives UPDATED, including a
        // missing after side.
        int action;
        if (dataBefore == null && dataAfter != null) {
            action = SESSION_ACTION_CREATED;
        } else if (dataBefore != null && dataAfter != null && "deleted".equals(dataAfter.getStatus())) {
            action = SESSION_ACTION_DELETED;
        } else {
            action = SESSION_ACTION_UPDATED;
        }

        // A missing side reports -1; for example, a newly created session has channelIdBefore -1.
        int channelIdAfter = dataAfter != null ? dataAfter.getChannelId() : -1;
        int channelIdBefore = dataBefore != null ? dataBefore.getChannelId() : -1;

        for (ServiceDeskListener listener : listeners) {
            listener.onSessionUpdated(sessionId, action, channelIdAfter, channelIdBefore, message.dataAfter);
        }
    }

    @androidx.annotation.UiThread
    private void onSessionLogUpdate(@NonNull JsonElement data) {
        final SessionLogUpdateMessage message = GsonHolder.getGson().fromJson(data, SessionLogUpdateMessage.class);
        if (message == null) {
            logger.warn("data format error:{}", data);
            return;
        }
        for (ServiceDeskListener listener : listeners) {
            listener.onSessionLogUpdated(message.sessionId, message.logText);
        }
    }

    @androidx.annotation.UiThread
    private void notifyListener(ServiceDeskListener listener) {
        if (listener == null) {
            return;
        }
        if (connected) {
            listener.onOnline();
        } else {
            listener.onOffline();
        }
    }

    /**
     * Returns true only when the flag actually changes, so repeated identical statuses notify
     * nobody. For example, the sequence 4, 4, 2 notifies twice.
     */
    private boolean updateConnected(int status) {
        boolean currentConnected = status == 4;
        if (currentConnected != connected) {
            connected = currentConnected;
            return true;
        }
        return false;
    }

    /**
     * Registers this manager as the websocket listener before sending the subscribe request. Does
     * nothing until the service is bound.
     */
    private void subscribeChannel() {
        if (bound) {
            service.sendWSMessage((ServiceListener) this);
            service.sendWSMessage(SUBSCRIBE_ADD_MESSAGE);
            logger.trace("subscribe service-desk");
        }
    }

    /**
     * Reverses subscribeChannel: the remove request goes out while this manager is still the
     * listener, and only then is the listener cleared.
     */
    private void unsubscribeChannel() {
        if (bound) {
            service.sendWSMessage(SUBSCRIBE_REMOVE_MESSAGE);
            service.sendWSMessage((ServiceListener) null);
            logger.trace("unsubscribe service-desk");
        }
    }


    @Override
    @androidx.annotation.WorkerThread
    public void onStatusChanged(int status) {
        logger.trace("status:{}", status);
        if (status == 4 && bound) {
            service.sendWSMessage(SUBSCRIBE_ADD_MESSAGE);
        }

        handler.post(() -> {
            if (updateConnected(status)) {
                for (ServiceDeskListener listener : listeners) {
                    notifyListener(listener);
                }
            }
        });
    }

    @Override
    public void onMessage(UpdateMessage msg) {
        if (msg == null) {
            return;
        }
        if (msg.type == null) {
            return;
        }
        if (msg.payload == null) {
            return;
        }
        switch (msg.type) {
            case "update_channel": {
                handler.post(() -> onChannelUpdate(msg.payload));
                break;
            }
            case "update_support_session": {
                handler.post(() -> onSessionUpdate(msg.payload));
                break;
            }
            case "update_support_session_log": {
                handler.post(() -> onSessionLogUpdate(msg.payload));
                break;
            }
        }
    }

    @androidx.annotation.UiThread
    public void addListener(@NonNull ServiceDeskListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    /**
     * Requests the bind before creating the handler. Status and message callbacks rely on the
     * handler being set.
     */
    public void start(Context context) {
        serviceConnection = new ServiceConnectionCallback();
        serviceConnection.bind(context);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Unsubscribes only while still bound, then unbinds and drops the singleton. The listener set
     * stays on this object and is not carried over to a new instance.
     */
    public void stop(Context context) {
        unsubscribeChannel();
        if (serviceConnection != null) {
            serviceConnection.unbind(context);
            serviceConnection = null;
        }
        instance = null;
    }


    public void removeListener(@NonNull ServiceDeskListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends the given raw message unchanged while bound. When not bound, nothing is sent or
     * queued.
     */
    public void subscribeMessage(String msg) {
        if (bound) {
            service.sendWSMessage(msg);
            logger.trace("subscribe msg {}", msg);
        }
    }

    /**
     * Same behaviour as subscribeMessage; only the trace text differs.
     */
    public void unsubscribeMessage(String msg) {
        if (bound) {
            service.sendWSMessage(msg);
            logger.trace("unsubscribe msg {}", msg);
        }
    }

    //业务回调

    public interface ServiceDeskListener {
        void onOnline();

        void onOffline();

        /**
         * channelId and kind come straight from the update JSON, and data is null when the message
         * carries none.
         */
        void onChannelUpdated(int channelId, String kind, @Nullable BraravikChannelJson data);

        /**
         * action is one of the SESSION_ACTION codes, and either channel id is -1 when its side is
         * absent.
         */
        void onSessionUpdated(
                int sessionId,
                int action,
                int channelIdAfter,
                int channelIdBefore,
                @Nullable BraravikSupportSessionJson dataAfter);

        void onSessionLogUpdated(int sessionId, String data);
    }

    /**
     * Keeps bound and service in step with the binding, and subscribes again on each bind.
     */
    private class ServiceConnectionCallback extends ClientServiceProxy {

        @Override
        public void onBound(ClientServiceApi clientService) {
            logger.trace("");
            bound = true;
            service = clientService;
            subscribeChannel();
        }

        @Override
        public void onUnbound(ClientServiceApi clientService) {
            logger.trace("");
            bound = false;
        }

        @Override
        public void onUnbinding(ClientServiceApi clientService) {
            logger.trace("");
            bound = false;
        }
    }

    /**
     * Source-retention parameter markers with no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface ClientParam {
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface ListenerParam {
    }

    /**
     * Gson targets for the three payload types. SerializedName maps the JSON keys to these fields.
     */
    private static class ChannelUpdateMessage {
        @SerializedName("id")
        int channelId;
        @SerializedName("kind")
        String kind;
        @SerializedName("data")
        BraravikChannelJson data;
    }

    private static class SessionUpdateMessage {
        @SerializedName("id")
        int sessionId;
        @SerializedName("data_before")
        BraravikSupportSessionJson dataBefore;
        @SerializedName("data_after")
        BraravikSupportSessionJson dataAfter;
    }

    private static class SessionLogUpdateMessage {
        @SerializedName("support_session_id")
        int sessionId;
        @SerializedName("support_session_log_id")
        String logId;
        /**
         * Has no SerializedName, so Gson reads it from a JSON key spelled exactly logText.
         */
        String logText;
    }

}
