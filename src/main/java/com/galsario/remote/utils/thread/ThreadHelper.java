/*
 * Runs background work on a shared executor that can be replaced, a cached thread pool by default,
 * and provides a FutureTask whose cancellation can be waited on. A WaitingFutureTask wraps its
 * callable so that the call holds a one-permit semaphore while it runs. cancelAndWait and
 * awaitResult acquire and then release that same permit, so they block until a running call has
 * passed its finally block. Task names and submitNamed rename the worker thread before the work
 * runs.
 */
package com.galsario.remote.utils.thread;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executor for android app
 */
public class ThreadHelper {
    static final private Logger logger = LoggerFactory.getLogger("ST-Main");

    static private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Strips the package and then any enclosing-class prefix from the binary name. For example,
     * "a.b.Outer$Inner" becomes "Outer$Inner" after the first cut and "Inner" after the second,
     * and an anonymous "a.Outer$1" gives "1". If a name has no dot or dollar sign, lastIndexOf
     * returns -1, so the cut starts at 0 and keeps the whole string.
     */
    static public  String getSimpleName(Class<?> cls) {
        String n = cls.getName();
        n = n.substring(n.lastIndexOf(".") + 1);
        n = n.substring(n.lastIndexOf("$") + 1);
        return n;
    }

    public static class WaitingFutureTask<T> extends FutureTask<T> {
        private final Semaphore semaphore;
        /**
         * Set only by the Runnable constructor, so it stays null for tasks built from a Callable.
         */
        private Runnable runnable;

        /**
         * The given result is what get returns after the runnable completes normally.
         */
        public WaitingFutureTask(Runnable runnable, T result, String taskName) {
            this(Executors.callable(runnable, result), taskName);
            this.runnable = runnable;
        }

        /**
         * After cancelling, this takes the permit and hands it straight back. If the call holds
         * the permit, acquire blocks until the call's finally block releases it. If the call holds
         * nothing, this returns at once.
         */
        public void cancelAndWait(boolean mayInterruptIfRunning) throws InterruptedException {
            super.cancel(mayInterruptIfRunning);
            semaphore.acquire();
            semaphore.release();
        }

        public Runnable getRunnable() {
            return runnable;
        }

        /**
         * Behaves like get, except that on cancellation it first waits for the permit. The
         * CancellationException therefore reaches the caller only after a running call has
         * released it.
         */
        public T awaitResult() throws InterruptedException, ExecutionException {
            try {
                return super.get();
            } catch (CancellationException e) {
                semaphore.acquire();
                semaphore.release();
                throw e;
            }
        }

        public WaitingFutureTask(@NonNull Callable<T> callable, String taskName) {
            this(callable, new Semaphore(1), taskName);
        }

        /**
         * The wrapping callable and this task share one semaphore with one permit. That shared
         * permit is how the waiting methods detect a call in progress.
         */
        private WaitingFutureTask(final Callable<T> callable, final Semaphore semaphore, String taskName) {
            super(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    semaphore.acquire();
                    try {
                        // A null or empty name leaves the pool thread's current name unchanged.
                        if (!TextUtils.isEmpty(taskName)) {
                            Thread.currentThread().setName(taskName);
                        }
                        return callable.call();
                    } catch (Exception e) {
                        // The exception is logged at trace level and rethrown, so FutureTask
                        // records it and get throws ExecutionException.
                        logger.trace("ThreadWaitingFutureTask call exception:\n", e);
                        throw e;
                    } finally {
                        // Released in finally so that waiters are unblocked whether the call
                        // returns or throws.
                        semaphore.release();
                    }
                }
            });
            this.semaphore = semaphore;
        }
    }


    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Only later execute and submitNamed calls use the new executor. The previous executor is not
     * shut down here.
     */
    public static synchronized void setExecutor(ExecutorService executor) {
        ThreadHelper.executor = executor;
    }

    /**
     * Any exception from the runnable is logged and swallowed, so the returned Future completes
     * normally instead of failing.
     */
    public static Future<?> submitNamed(final Runnable runnable, final String name) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().setName(name);
                    runnable.run();
                } catch (Exception e) {
                    logger.error("Exception:\n", e);
                }
            }
        });
    }
}
