/*
 * Generic form of the queue receivers: a loop takes messages of any KeyedMessage type from a
 * blocking queue and dispatches each by its getKey() value to a registered MessageHandler. The
 * runnable holds the handler map, is stored in the WaitingFutureTask base, and is fetched again
 * through getRunnable() whenever handlers change. Unlike the command and data receivers, a message
 * with no handler is logged as a warning, and the caller supplies the task name.
 */
package com.galsario.remote.session.receiver;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.thread.ThreadHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageReceiver<T extends KeyedMessage> extends ThreadHelper.WaitingFutureTask {
    private static final Logger logger = LoggerFactory.getLogger("ST-Session");


    private static class MessageRunnable<T extends KeyedMessage> implements Runnable {

        public MessageRunnable(LinkedBlockingQueue<T> queue) {
            this.queue = queue;
        }

        private boolean running = false;
        private final ConcurrentHashMap<String, MessageHandler<T>> handlers = new ConcurrentHashMap<>();
        private final LinkedBlockingQueue<T> queue;

        /**
         * Returns true after each message, handled or not, and false for a null queue or an
         * interrupt during take(), which stops run(). An exception from a handler is not caught
         * and propagates out of the loop.
         */
        private boolean takeAndDispatch() {
            if (queue == null) {
                return false;
            }
            try {
                T message = queue.take();
                String key = message.getKey();
                MessageHandler<T> handler = handlers.get(key);
                if (null != handler) {
                    handler.onMessage(message);
                } else {
                    logger.warn("RuntimeException: missing the Handler to take handle of message");
                }
            } catch (InterruptedException e) {
                // Set the interrupt flag back to true
                Thread.currentThread().interrupt();
                logger.trace("MessageReceiverRunnable exception:\n", e);
                return false;
            }
            return true;
        }

        private void putHandler(String key, MessageHandler<T> handler) {
            // putIfAbsent means the first handler registered for a key wins; registering another
            // under that key is ignored.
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
            // Handlers are called one at a time on the running thread, in queue order.
            while (!Thread.currentThread().isInterrupted()) {
                if (queue == null || !takeAndDispatch()) {
                    break;
                }
            }
            running = false;
            logger.debug("-");
        }

    }

    public MessageReceiver(String name) {
        // With no queue the runnable's loop exits at once, so this receiver only holds handlers
        // and never dispatches.
        this(new MessageRunnable(null), null, name);
    }

    public void registerHandler(String key, MessageHandler<T> handler) {
        if (getRunnable() != null) {
            ((MessageRunnable<T>) getRunnable()).putHandler(key, handler);
        }
    }

    public void unregisterHandler(String key) {
        if (getRunnable() != null) {
            ((MessageRunnable<T>) getRunnable()).removeHandler(key);
        }
    }

    public void clearHandlers() {
        if (getRunnable() != null) {
            ((MessageRunnable<T>) getRunnable()).clearHandlers();
        }
    }

    public MessageReceiver(LinkedBlockingQueue<T> queue, String name) {
        this(new MessageRunnable<>(queue), null, name);
    }

    private MessageReceiver(Runnable runnable, Object result, String name) {
        super(runnable, result, name);
    }

    private MessageReceiver(@NonNull Callable callable, String name) {
        super(callable, name);
    }

    public interface MessageHandler<T> {
        void onMessage(T message);
    }
}
