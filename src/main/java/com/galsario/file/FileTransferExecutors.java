/*
 * Runs file transfer work on one shared executor while tracking it per session, so one session's
 * tasks can be cancelled without touching others. submit creates a session's queue on first use;
 * shutdownSession cancels and drops that queue and shuts the executor down once no session
 * remains. getExecutor builds a new executor on the next submit. The static methods synchronize on
 * the class.
 */
package com.galsario.file;

import com.galsario.remote.ExecutorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferExecutors {
    /**
     * Maps a session id to its queue; once a session is shut down, its id gets a new queue if work
     * is submitted again.
     */
    private static final Map<Long, SessionTaskQueue> sessionTasks = new HashMap<>();

    private static ExecutorService executor;
    private static final Logger LOG = LoggerFactory.getLogger("ST-File");

    public static synchronized void submit(long sessionId, Runnable task) {
        ExecutorService executor = getExecutor();
        SessionTaskQueue queue = sessionTasks.get(sessionId);
        if (queue == null) {
            queue = new SessionTaskQueue();
            sessionTasks.put(sessionId, queue);
        }
        queue.enqueue(executor, task);
    }

    public static class SessionTaskQueue {
        private final List<Future<?>> futures = new ArrayList<>();
        private volatile boolean cancelled = false;

        public synchronized void cancelAll() {
            // The flag is set before cancelling, so queued tasks that haven't started return
            // without running and later enqueues are ignored; running tasks are interrupted.
            cancelled = true;
            for (Future<?> future : futures) {
                future.cancel(true);
            }
            futures.clear();
        }

        public synchronized void enqueue(ExecutorService es, Runnable task) {
            if (cancelled) {
                return;
            }
            Future<?> future = es.submit(() -> {
                if (cancelled) return;
                task.run();
            });
            // Finished futures are pruned on each enqueue, so the list holds only pending or
            // running work.
            for (Iterator<Future<?>> it = futures.iterator(); it.hasNext(); ) {
                if (it.next().isDone()) it.remove();
            }
            futures.add(future);
        }
    }
    public static synchronized ExecutorService getExecutor() {
        // Created lazily, and recreated after a shutdown.
        if (executor == null ||
                executor.isShutdown() ||
                executor.isTerminated()) {
            executor = ExecutorFactory.getExecutor(ExecutorFactory.ExecutorType.FILE_TRANSFER);
        }
        return executor;
    }

    public static synchronized void shutdownSession(long sessionId) {
        LOG.debug("File transfer:{} executor shutdown", sessionId);
        SessionTaskQueue queue = sessionTasks.get(sessionId);
        if (queue != null) {
            queue.cancelAll();
            sessionTasks.remove(sessionId);
        }

        // only shutdown executor if no more sessionTasks
        if (sessionTasks.isEmpty()) {
            if (executor != null && !executor.isShutdown()) {
                // Already submitted work still runs to completion, and the next submit gets a new
                // executor from getExecutor.
                executor.shutdown();
            }
        }

    }

}
