/*
 * Builds a new thread pool for one of four workloads picked by an enum constant. Three of the
 * pools are set up through the utils executor factory, which takes a work queue, core size,
 * maximum size and keep-alive time. The file-transfer pool is built directly as a
 * ThreadPoolExecutor. Each call creates a fresh queue and a fresh configuration.
 */
package com.galsario.remote;

import com.galsario.remote.utils.SystemInfo;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {

    public enum ExecutorType {
        BRARAVIK,
        TRACKING,
        APP,
        FILE_TRANSFER
    }

    /**
     * A null type makes the switch throw NullPointerException. The null default is only reached by
     * a constant that no case covers.
     */
    public static ExecutorService getExecutor(ExecutorType type) {
        switch (type) {
            case BRARAVIK:
                return createBraravikExecutor();
            case TRACKING:
                return createTrackingExecutor();
            case APP:
                return createAppExecutor();
            case FILE_TRANSFER:
                return createFileTransferExecutor();
            default:
                return null;
        }
    }

    private static ExecutorService createAppExecutor() {
        final com.galsario.remote.utils.ExecutorFactory factory;
        final BlockingQueue<Runnable> queue;
        // A SynchronousQueue stores no tasks, so each task is handed straight to a thread. With a
        // core size of zero, threads exist only while they are working or within the 30-second
        // keep-alive.
        queue = new SynchronousQueue<Runnable>();
        factory = new com.galsario.remote.utils.ExecutorFactory();
        int processorCount = SystemInfo.getProcessorCount() * 2;
        // Max pool size is the larger of twice the processor count and 64. For example, 4 cores
        // gives 8, so the size is 64, while 48 cores gives 96.
        int maxPoolSize = (processorCount >= 64 ? processorCount : 64);
        factory.setKeepAliveSeconds(30L);//30
        factory.setCorePoolSize(0);
        factory.setMaxPoolSize(maxPoolSize);
        return factory.newExecutor(queue);
    }


    private static ExecutorService createFileTransferExecutor() {
        // Core and max are both 4 and the queue is unbounded, so the pool never grows past four
        // threads and extra tasks wait in the queue. The 5-second keep-alive applies only to
        // threads above the core size, and there are none here.
        return new ThreadPoolExecutor(4, 4, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    private static ExecutorService createBraravikExecutor() {
        final com.galsario.remote.utils.ExecutorFactory factory;
        final BlockingQueue<Runnable> queue;
        // Fair bounded queue of 16: threads blocked on it are served in FIFO order.
        queue = new ArrayBlockingQueue<Runnable>(16, true);
        factory = new com.galsario.remote.utils.ExecutorFactory();
        int processorCount = SystemInfo.getProcessorCount() * 2;
        // Max is the larger of twice the processor count and 8. For example, 2 cores gives 4, so
        // the size is 8.
        int maxPoolSize = (processorCount >= 8 ? processorCount : 8);
        factory.setKeepAliveSeconds(60L);
        factory.setCorePoolSize(0);
        factory.setMaxPoolSize(maxPoolSize);
        return factory.newExecutor(queue);
    }

    private static ExecutorService createTrackingExecutor() {
        final com.galsario.remote.utils.ExecutorFactory factory;
        final BlockingQueue<Runnable> queue;
        final RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.DiscardOldestPolicy();
        // DiscardOldestPolicy drops the task at the head of this 8-slot queue and retries the new
        // one when the queue is full. The newest tracking work wins over stale work.
        queue = new ArrayBlockingQueue<Runnable>(8, true);
        factory = new com.galsario.remote.utils.ExecutorFactory();
        int processorCount = 1;
        // processorCount is fixed at 1, so this always yields a single worker thread.
        int maxPoolSize = (processorCount >= 1 ? processorCount : 1);
        factory.setKeepAliveSeconds(30L);
        factory.setCorePoolSize(1);
        factory.setMaxPoolSize(maxPoolSize);
        return factory.newExecutor(queue, rejectedHandler);
    }

}
