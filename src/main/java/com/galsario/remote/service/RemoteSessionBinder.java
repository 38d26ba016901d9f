/*
 * Bridges chat text between remote sessions and local listeners. Incoming text arrives through
 * onEvent, is wrapped in a ChatMessage and posted to a Handler. deliver then runs on the thread of
 * the Looper passed to the constructor and reports the text to the history callback and the
 * message listener. Outgoing text from sendMessage takes the reverse path on the caller's own
 * thread: it goes to the session's TextListener found through the SessionLookup, then to the same
 * two listeners. setSessionLookup has to be called before sendMessage, because findSession uses
 * the lookup without a null check.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.galsario.remote.session.builder.EventListener;
import com.galsario.remote.session.builder.TextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteSessionBinder extends Binder implements ChatHistoryService, EventListener, Handler.Callback {
    private final Logger log = LoggerFactory.getLogger("ST-Remote");

    public interface MessageListener {
        void onMessage(long id, String content, int type);
    }

    private static final int MSG_DELIVER = 0;

    private ChatHistoryService.Callback callback;
    private MessageListener messageListener;
    private SessionLookup sessionLookup;

    private int messageSeq = 0;

    /**
     * The handler is bound to the constructor's Looper with this object as its callback, so every
     * MSG_DELIVER reaches handleMessage on that Looper's thread.
     */
    private final Handler handler;

    public RemoteSessionBinder(Looper looper) {
        handler = new Handler(looper, this);
    }

    @Override
    public void onEvent(long id, String content) {
        log.trace("content:{}", content);
        // The timestamp comes from elapsedRealtime, which counts from boot and includes deep
        // sleep. It is not wall-clock time, so it only orders messages within one boot.
        ChatHistoryService.ChatMessage m = new ChatHistoryService.ChatMessage.Builder()
                .setId(id)
                .setType(messageSeq++)
                .setMessage(content)
                .setTimestamp(SystemClock.elapsedRealtime())
                .build();
        // The message is queued rather than delivered here, so listeners see incoming text on the
        // handler's thread, in the order it was posted.
        handler.obtainMessage(MSG_DELIVER, m).sendToTarget();
    }

    @Override
    public void sendMessage(long id, String content) {
        log.trace("");
        // The message is built with read set, unlike the incoming messages built in onEvent.
        ChatHistoryService.ChatMessage m = new ChatHistoryService.ChatMessage.Builder()
                .setId(id)
                .setType(messageSeq++)
                .setMessage(content)
                .setTimestamp(SystemClock.elapsedRealtime())
                .setRead(true)
                .build();

        // The text is handed over synchronously. If no session matches the id, the session never
        // gets it, but the callback and listener below are still told.
        TextListener listener = findSession(id);
        if (listener != null) {
            listener.onText(content);
        }

        if (callback != null) {
            callback.onHistoryUpdated(id, content);
        }
        if (messageListener != null) {
            // The type argument 1 marks this sending path, while deliver passes 0 for incoming
            // text, so a listener can tell the two apart.
            messageListener.onMessage(m.id, m.message, 1);
        }
    }

    private void deliver(ChatMessage m) {
        if (callback != null) {
            callback.onMessage(m.id, m.message);
        }
        if (messageListener != null) {
            messageListener.onMessage(m.id, m.message, 0);
        }
    }

    private TextListener findSession(long id) {
        return sessionLookup.findSession(id);
    }

    @Override
    public void registerCallback(ChatHistoryService.Callback callback) {
        log.trace("");
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    @Override
    public void unregisterCallback(ChatHistoryService.Callback callback) {
        log.trace("");
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Codes other than MSG_DELIVER are ignored. Returning false lets Handler.handleMessage run
        // as well, and on a plain Handler that does nothing.
        switch (msg.what) {
            case MSG_DELIVER: {
                deliver((ChatMessage)msg.obj);
                break;
            }
        }
        return false;
    }

    public void setSessionLookup(SessionLookup sessionLookup) {
        this.sessionLookup = sessionLookup;
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * The owner supplies this lookup to map a session id to the TextListener that receives
     * outgoing text. sendMessage handles a null result by skipping that listener.
     */
    public static interface SessionLookup {
        TextListener findSession(long id);
    }
}
