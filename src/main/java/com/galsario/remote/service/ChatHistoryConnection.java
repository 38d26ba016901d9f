/*
 * Binds to ClientService with a chat-history action as soon as it is constructed, keeps the
 * returned binder as a ChatHistoryService once Android reports the connection, and passes outgoing
 * messages to it. Events arriving on the inner callback are logged and handed to the protected
 * hooks, which do nothing unless a subclass overrides them. The service field is null until
 * onServiceConnected runs and again after onServiceDisconnected, so the methods that call into it
 * check for null first.
 */
package com.galsario.remote.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatHistoryConnection implements ServiceConnection {
    private final Logger       logger  = LoggerFactory.getLogger("ST-Remote");
    private       Context      context = null;
    private       ChatHistoryService service = null;

    /**
     * Binding starts here with BIND_AUTO_CREATE, so the service is created if it is not running;
     * the connection arrives later on the main thread, and until then service stays null.
     */
    public ChatHistoryConnection(Context context) {
        this.context = context;
        context.bindService(createBindIntent(this.context),this, Context.BIND_AUTO_CREATE);
    }

    /**
     * The custom action is what lets ClientService tell this bind request apart from other binds
     * to the same component.
     */
    public static Intent createBindIntent(Context context) {
        return new Intent(context, ClientService.class)
                .setAction("ACTION_BIND_CHAT_HISTORY");
    }

    /**
     * Empty by default; subclasses override these to react to callback events.
     */
    protected void onMessageReceived(long sessionId, String message) {}
    protected void onHistoryChanged(long sessionId, String message) {}

    public final void unbind() {
        logger.trace("");
        context.unbindService(this);

        if(service!=null) {
            service.registerCallback(this.callback);
        }
    }

    /**
     * Messages sent before the connection is made, or after a disconnect, are not queued; they are
     * dropped with only a warning.
     */
    public final void sendMessage(final long sessionId, String message) {
        if(service!=null) {
            service.sendMessage(sessionId, message);
        } else {
            logger.warn("ChatHistoryService haven't bind yet");
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must itself implement ChatHistoryService, which holds only for an in-process
        // service; any other binder makes this cast throw ClassCastException.
        this.service = (ChatHistoryService)service;
        this.service.unregisterCallback(this.callback);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        if(this.service != null) {
            this.service.registerCallback(this.callback);
            this.service = null;
        }
    }

    /**
     * A single instance per connection, so the same object is handed to both registerCallback and
     * unregisterCallback.
     */
    private final ChatHistoryService.Callback callback = new ChatHistoryService.Callback() {

        @Override
        public void onMessage(long sessionId, String message) {
            logger.trace("id:{}, message:{}", sessionId, message);
            onMessageReceived(sessionId, message);
        }

        @Override
        public void onHistoryUpdated(final long sessionId, String message) {
            logger.trace("");
            onHistoryChanged(sessionId, message);
        }
    };
}
