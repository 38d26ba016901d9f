/*
 * Consumes SessionMessage objects from a blocking queue on the thread that runs this task and
 * passes each one to the DataHandler registered under the message's type name. The runnable owns
 * the handler map and is handed to the WaitingFutureTask base; the public register, unregister and
 * clear methods get it back through getRunnable(). Interrupting the running thread ends the loop,
 * and a receiver built without a queue exits its loop immediately.
 */
package com.galsario.remote.session.receiver;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.utils.thread.ThreadHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataMessageReceiver extends ThreadHelper.WaitingFutureTask {
    private static final Logger logger = LoggerFactory.getLogger("ST-Session");


    public static class DataMessageRunnable implements Runnable {

        public DataMessageRunnable(LinkedBlockingQueue<SessionMessage> queue) {
            this.queue = queue;
        }

        private boolean running = false;
        private final ConcurrentHashMap<String, DataHandler> handlers = new ConcurrentHashMap<>();
        private final LinkedBlockingQueue<SessionMessage> queue;

        /**
         * take() blocks until a message is queued; a type name with no handler means the message
         * is discarded silently. The false return, for a null queue or an interrupt, is what
         * breaks the loop in run(); the interrupt flag is restored first so the loop condition
         * also sees it.
         */
        private boolean takeAndDispatch() {
            if (queue == null) {
                return false;
            }
            try {
                SessionMessage message = queue.take();
                String key = message.getTypeName();
                DataHandler handler = handlers.get(key);
                if (handler != null) {
                    handler.onMessage(message);
                }
            } catch (InterruptedException e) {
                // Set the interrupt flag back to true
                Thread.currentThread().interrupt();
                logger.trace("DataMessageReceiverRunnable exception:\n", e);
                return false;
            }
            return true;
        }

        private void putHandler(String key, DataHandler handler) {
            // Only the first handler for a type name is kept; a later registration under the same
            // name has no effect until that name is unregistered.
            handlers.putIfAbsent(key, handler);
        }

        private void removeHandler(String key) {
            handlers.remove(key);
        }

        private void clearHandlers() {
            handlers.clear();
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            logger.debug("+");
            running = true;
            while (!Thread.currentThread().isInterrupted()) {
                // The queue check repeats the one in takeAndDispatch, so a null queue ends the
                // loop on the first pass without blocking.
                if (queue == null || !takeAndDispatch()) {
                    break;
                }
            }
            running = false;
            logger.debug("-");
        }
    }

    public DataMessageReceiver() {
        this(new DataMessageRunnable(null), null, DataMessageReceiver.class.getSimpleName());
    }

    public void registerHandler(String key, DataHandler handler) {
        if (getRunnable() != null) {
            ((DataMessageRunnable) getRunnable()).putHandler(key, handler);
        }
    }

    public void unregisterHandler(String key) {
        if (getRunnable() != null) {
            ((DataMessageRunnable) getRunnable()).removeHandler(key);
        }
    }

    public void clearHandlers() {
        if (getRunnable() != null) {
            ((DataMessageRunnable) getRunnable()).clearHandlers();
        }
    }

    public DataMessageReceiver(LinkedBlockingQueue<SessionMessage> queue) {
        this(new DataMessageRunnable(queue), null, DataMessageReceiver.class.getSimpleName());
    }

    private DataMessageReceiver(Runnable runnable, Object result, String name) {
        super(runnable, result, name);
    }

    private DataMessageReceiver(@NonNull Callable callable, String name) {
        super(callable, name);
    }

    public interface DataHandler {
        void onMessage(SessionMessage message);
        void onData(SessionDataBean message);
    }
}
