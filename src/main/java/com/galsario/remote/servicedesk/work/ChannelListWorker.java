/*
 * Background work that fetches the channel list of one team. The constructor offers each new
 * instance to instanceListener, which is expected to call setContext with a client before doWork
 * runs. doWork checks the network and the arguments, runs a ChannelListTask synchronously through
 * a SyncTaskWaiter, and returns success with a WorkPayload or failure with a WorkResult. A result
 * that cannot go into the output data is parked in pendingResults under the work id, to be taken
 * once with takePendingResult.
 */
package com.galsario.remote.servicedesk.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.WorkManager;
import androidx.work.Data;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.SyncTaskWaiter;
import com.galsario.braravik.task.src.ChannelListTask;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.work.ChainedWorkLiveData;
import com.galsario.remote.utils.work.WorkConsumer;

import annotations.FieldAnnotation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelListWorker extends Worker {
    private static final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Created lazily by getChainedWorkLiveData and shared by every caller afterwards.
     */
    private static ChainedWorkLiveData liveData;
    /**
     * Static and public, so whatever it is set to applies to every worker constructed after that
     * point.
     */
    public static WorkConsumer<ChannelListWorker> instanceListener;

    /**
     * Created once per process. The WorkManager passed on the first call is kept, and later arguments are
     * ignored.
     */
    public static synchronized ChainedWorkLiveData getChainedWorkLiveData(WorkManager workManager) {
        if (liveData == null) {
            logger.debug("Create ChainedWorkLiveData for channel-list");
            liveData = new ChainedWorkLiveData(workManager);
        }
        return liveData;
    }

    // Results too large for the output data, kept here by work id
    private static final Map<String, Object> pendingResults = Collections.synchronizedMap(new HashMap<>());

    /**
     * Carries the team id through the work's input Data under ARG_TEAM_ID; -1 stands for unset.
     */
    public static class ChannelListArgs {
        private final static String ARG_TEAM_ID = "ARG_TEAM_ID";
        private final int teamId;

        public static class ChannelListArgsBuilder {
            private int teamId = -1;

            public ChannelListArgs build() {
                return new ChannelListArgs(this);
            }

            public ChannelListArgsBuilder setTeamId(int teamId) {
                this.teamId = teamId;
                return this;
            }

        }

        public boolean isValid() {
            // Team id 0 is accepted, and only negative values, including the unset -1, fail.
            return teamId >= 0;
        }

        private ChannelListArgs(ChannelListArgsBuilder builder) {
            this.teamId = builder.teamId;
        }

        @FieldAnnotation
        public static ChannelListArgs fromData(@FieldAnnotation Data values) {
            return new ChannelListArgsBuilder()
                    .setTeamId(values.getInt(ARG_TEAM_ID, -1))
                    .build();
        }

        public static Data toData(@FieldAnnotation ChannelListArgs args) {
            return new Data.Builder()
                    .putInt(ARG_TEAM_ID, args.teamId)
                    .build();
        }
    }

    /**
     * Removing on read means a second call with the same id gives null.
     */
    public static Object takePendingResult(String workId) {
        if (workId == null) {
            return null;
        }
        return pendingResults.remove(workId);
    }

    /**
     * Kept in a field so onStopped can cancel the task that doWork is waiting on.
     */
    private ChannelListTask task;

    private BraravikClient braravikContext;

    /**
     * Must be set before doWork() runs. A null client fails the work with a default WorkResult.
     */
    public void setContext(BraravikClient fc) {
        this.braravikContext = fc;
    }

    @Override
    public void onStopped() {
        // Cancels any running task and drops the reference.
        super.onStopped();
        if (task != null) {
            task.cancel();
        }
        task = null;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        logger.trace("");

        // No network asks WorkManager to retry later rather than fail.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            return ListenableWorker.Result.retry();
        }

        Data inputData = getInputData();

        ChannelListArgs args = ChannelListArgs.fromData(inputData);
        // A missing client or team id is a permanent failure, so no retry is requested.
        if (braravikContext == null || !args.isValid()) {
            logger.error("Invalid arguments for ChannelListWorker");
            return ListenableWorker.Result.failure(new WorkResult().toData());
        }

        final ChannelListTask task = new ChannelListTask(braravikContext, args.teamId);
        this.task = task;

        SyncTaskWaiter sw = new SyncTaskWaiter(task);
        sw.setListener(new BraravikTaskListener());
        try {
            int result = sw.await();
            // 2 is the task's success code
            if (result != 2) {
                return ListenableWorker.Result.failure(new WorkResult(result, task.getState()).toData());
            } else {
                String workId = getId().toString();
                // The payload carries the success code, the channel list and this work's id.
                WorkPayload payload = new WorkPayload<>(result, task.getChannelList(), getId().toString());
                Data outputData;
                try {
                    outputData = payload.toData();
                } catch (IllegalStateException e) {
                    outputData = payload.toErrorData();
                    pendingResults.put(workId, task.getChannelList());
                }
                return ListenableWorker.Result.success(outputData);
            }
        } catch (InterruptedException e) {
            logger.error("InterruptedException:\n", e);
            // Restores the interrupt flag and falls through to the failure below.
            Thread.currentThread().interrupt();
        }

        // Reached only after an interrupt, giving code 1 with no task state.
        return ListenableWorker.Result.failure(new WorkResult(1, null).toData());
    }

    public ChannelListWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        // Lets outside code set up each new instance, for example by calling setContext, before
        // doWork() runs.
        if (instanceListener != null) {
            instanceListener.apply(this);
        }
    }
}
