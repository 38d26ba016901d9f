/*
 * Adapts a StbDownloadManager to TaskDispatcher, so each posted Runnable runs on that manager's
 * shared cached thread pool.
 */
package com.galsario.remote;

import com.galsario.braravik.service.TaskDispatcher;

class ExecutorCallback implements TaskDispatcher {
    final StbDownloadManager manager;

    ExecutorCallback(StbDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void post(Runnable runnable) {
        manager.executor.execute(runnable);
    }
}
