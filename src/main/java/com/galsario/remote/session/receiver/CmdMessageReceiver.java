/*
 * Runs a consumer loop that takes SessionCmdBean commands from a blocking queue and hands each one
 * to the handler registered under the command's encoded string. Handlers live in a concurrent map
 * inside the private runnable. The receiver passes that runnable to its WaitingFutureTask base and
 * gets it back through getRunnable() for the register, unregister and clear calls. The loop runs
 * on whatever thread executes the task and stops when that thread is interrupted; a receiver built
 * with no queue returns at once.
 */
package com.galsario.remote.session.receiver;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.utils.thread.ThreadHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdMessageReceiver extends ThreadHelper.WaitingFutureTask {
    private static final Logger logger = LoggerFactory.getLogger("ST-Session");

    private static class CmdMessageRunnable implements Runnable {

        public CmdMessageRunnable(LinkedBlockingQueue<SessionCmdBean> queue) {
            this.queue = queue;
        }

        private boolean running = false;
        private final ConcurrentHashMap<String, CmdHandler> handlers = new ConcurrentHashMap<>();
        private final LinkedBlockingQueue<SessionCmdBean> queue;

        /**
         * Blocks on take() until a command arrives; a command whose key has no handler is dropped
         * without a log. Returns false only for a missing queue or an interrupt, and that ends the
         * run loop; an exception thrown by a handler is not caught here and leaves run().
         */
        private boolean takeAndDispatch() {
            if (queue == null) {
                return false;
            }
            try {
                SessionCmdBean message = queue.take();
                String key = message.getEncoded();
                CmdHandler handler = handlers.get(key);
                if (handler != null) {
                    handler.onCommand(message);
                }
            } catch (InterruptedException e) {
                // Set the interrupt flag back to true
                Thread.currentThread().interrupt();
                logger.trace("CmdMessageReceiverRunnable exception:\n", e);
                return false;
            }
            return true;
        }

        private void putHandler(String key, CmdHandler handler) {
            // putIfAbsent keeps the first handler for a key, so registering again under the same
            // key is ignored until removeHandler clears it.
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
            // Each pass blocks in takeAndDispatch, so handlers run one at a time on this thread
            // and a slow handler delays every later command.
            while (!Thread.currentThread().isInterrupted()) {
                if (queue == null || !takeAndDispatch()) {
                    break;
                }
            }
            running = false;
            logger.debug("-");
        }
    }

    public CmdMessageReceiver() {
        this(new CmdMessageRunnable(null), null, CmdMessageReceiver.class.getSimpleName());
    }

    public void registerHandler(String key, CmdHandler handler) {
        if (getRunnable() != null) {
            ((CmdMessageRunnable) getRunnable()).putHandler(key, handler);
        }
    }

    public void unregisterHandler(String key) {
        if (getRunnable() != null) {
            ((CmdMessageRunnable) getRunnable()).removeHandler(key);
        }
    }

    public void clearHandlers() {
        if (getRunnable() != null) {
            ((CmdMessageRunnable) getRunnable()).clearHandlers();
        }
    }

    public CmdMessageReceiver(LinkedBlockingQueue<SessionCmdBean> queue) {
        this(new CmdMessageRunnable(queue), null, CmdMessageReceiver.class.getSimpleName());
    }

    private CmdMessageReceiver(Runnable runnable, Object result, String name) {
        super(runnable, result, name);
    }

    private CmdMessageReceiver(@NonNull Callable callable, String name) {
        super(callable, name);
    }

    public interface CmdHandler {
        void onCommand(SessionCmdBean message);
    }
}
