/*
 * Builds ThreadPoolExecutor instances from the core size, max size and keep-alive settings held in
 * the factory. The overloads fill in the default thread factory and an AbortPolicy handler, which
 * throws RejectedExecutionException when a task cannot be accepted. Setters chain and affect only
 * executors created afterwards.
 */
package com.galsario.remote.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {
    private static final RejectedExecutionHandler DEFAULT_REJECTION_HANDLER = new ThreadPoolExecutor.AbortPolicy();

    private int maxPoolSize = 128;
    private int corePoolSize = 8;
    private long keepAliveSeconds = 60L;

    public ExecutorFactory() {
    }

    public ThreadPoolExecutor newDefaultExecutor() {
        // With this unbounded queue the pool stays at corePoolSize (8 by default). Threads beyond
        // the core are started only when the queue refuses a task, which this queue does not do.
        return newExecutor(new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
    }

    public ThreadPoolExecutor newExecutor(BlockingQueue<Runnable> taskQueue) {
        return newExecutor(taskQueue, Executors.defaultThreadFactory());
    }

    public ThreadPoolExecutor newExecutor(final BlockingQueue<Runnable> taskQueue, final RejectedExecutionHandler rejectionHandler) {
        return newExecutor(taskQueue, Executors.defaultThreadFactory(), rejectionHandler);
    }

    public ThreadPoolExecutor newExecutor(final BlockingQueue<Runnable> taskQueue, final ThreadFactory threadFactory) {
        return newExecutor(taskQueue, threadFactory, DEFAULT_REJECTION_HANDLER);
    }

    public ThreadPoolExecutor newExecutor(final BlockingQueue<Runnable> taskQueue, final ThreadFactory threadFactory, final RejectedExecutionHandler rejectionHandler) {
        // The constructor throws IllegalArgumentException if corePoolSize or keepAliveSeconds is
        // negative, or if maxPoolSize is not positive or is smaller than corePoolSize.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds,
                TimeUnit.SECONDS, taskQueue, threadFactory, rejectionHandler);

        if (taskQueue instanceof LinkedBlockingQueue<?>) {
            // allowCoreThreadTimeOut(true) throws IllegalArgumentException when keep-alive is
            // zero, so this check guards that call. With timeout on, an idle pool can shrink to no
            // threads after keepAliveSeconds.
            if (keepAliveSeconds > 0L) {
                // Allow idle core pool threads to time out and terminate; only done for LinkedBlockingQueue.
                executor.allowCoreThreadTimeOut(true);
            }
        }

        return executor;
    }

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public long getKeepAliveSeconds() {
        return keepAliveSeconds;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public ExecutorFactory setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
        return this;
    }

    public ExecutorFactory setKeepAliveSeconds(long keepAliveSeconds) {
        this.keepAliveSeconds = keepAliveSeconds;
        return this;
    }

    public ExecutorFactory setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
        return this;
    }
}
