/*
 * Adapts a DownloadingState's ExecutorService to the TaskDispatcher interface, so tasks posted by
 * a download worker run on that shared executor.
 */
package com.galsario.remote.update;

import com.galsario.braravik.service.TaskDispatcher;

/**
 * Proxy to {@link UpdateManager.UpdateManagerImpl#executor}
 */
class DownloadExecutor implements TaskDispatcher {
    final UpdateManager.UpdateState.DownloadingState state;

    DownloadExecutor(UpdateManager.UpdateState.DownloadingState state) {
        this.state = state;
    }

    @Override
    public void post(Runnable r) {
        state.executor.execute(r);
    }
}
