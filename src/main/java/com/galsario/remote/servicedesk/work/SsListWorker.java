/*
 * Fetches the session list for a team and channel in the background through WorkManager and hands
 * the list back in output Data. SsListArgs reads a team id and channel string from the input. The
 * BraravikClient arrives only through the static creationListener, which must call
 * setBraravikContext during construction. doWork waits on a SessionListTask; code 2 yields a
 * WorkPayload holding the list, anything else a failure WorkResult. A list too large for Data
 * stays in a static map under the work id until takePendingResult claims it.
 */
package com.galsario.remote.servicedesk.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import annotations.FieldAnnotation;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.SyncTaskWaiter;
import com.galsario.braravik.task.src.SessionListTask;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.work.ChainedWorkLiveData;
import com.galsario.remote.utils.work.WorkConsumer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsListWorker extends Worker {
    private static final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Synchronized because workers and readers touch it from different threads; entries leave only
     * through takePendingResult.
     */
    private static final Map<String, Object> pendingResults =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Lazily filled by getChainedWorkLiveData and kept afterwards.
     */
    private static ChainedWorkLiveData chainedLiveData = null;

    /**
     * Team id defaults to -1 and channel id to null when their keys are missing from the input
     * Data.
     */
    public static class SsListArgs {
        private static final String KEY_TEAM_ID = "ARG_TEAM_ID";
        private static final String KEY_CHANNEL_ID = "ARG_CHANNEL_ID";

        @FieldAnnotation
        public static SsListArgs fromInputData(@FieldAnnotation Data inputData) {
            final int teamId = inputData.getInt(KEY_TEAM_ID, -1);
            final String channelId = inputData.getString(KEY_CHANNEL_ID);
            return new SsListArgsBuilder()
                    .setTeamId(teamId)
                    .setChannelId(channelId)
                    .build();
        }

        public static Data toInputData(@FieldAnnotation SsListArgs args) {
            return new Data.Builder()
                    .putInt(KEY_TEAM_ID, args.teamId)
                    .putString(KEY_CHANNEL_ID, args.channelId)
                    .build();
        }

        private final int teamId;
        private final String channelId;

        /**
         * Both fields are required: a missing channel key leaves channelId null and fails this
         * check.
         */
        public boolean isValid() {
            return teamId >= 0 && channelId != null;
        }

        private SsListArgs(SsListArgsBuilder builder) {
            this.teamId = builder.teamId;
            this.channelId = builder.channelId;
        }

        public static class SsListArgsBuilder {
            private int teamId = -1;
            private String channelId;

            public SsListArgs build() {
                return new SsListArgs(this);
            }

            public SsListArgsBuilder setTeamId(int teamId) {
                this.teamId = teamId;
                return this;
            }

            public SsListArgsBuilder setChannelId(String channelId) {
                this.channelId = channelId;
                return this;
            }
        }
    }

    /**
     * Must be set before WorkManager builds the worker; without it the client stays null and
     * doWork fails.
     */
    public static WorkConsumer<SsListWorker> creationListener;

    /**
     * Synchronized so only one instance is created; only the first caller's workManager is used.
     */
    public static synchronized ChainedWorkLiveData getChainedWorkLiveData(WorkManager workManager) {
        if  (chainedLiveData == null) {
            logger.debug("Create ChainedWorkLiveData for ss-list");
            chainedLiveData = new ChainedWorkLiveData(workManager);
        }
        return chainedLiveData;
    }

    /**
     * Remove-on-read: a second call with the same id, or a null id, returns null.
     */
    public static Object takePendingResult(String id) {
        if (id == null) return null;
        return pendingResults.remove(id);
    }

    public SsListWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        // Read once so the null check and the call agree. The listener is where the BraravikClient
        // gets set before doWork.
        WorkConsumer<SsListWorker> listener = creationListener;
        if (listener != null) listener.apply(this);
    }

    public void setBraravikContext(BraravikClient braravikContext) {
        this.braravikContext = braravikContext;
    }

    private BraravikClient braravikContext;
    private SessionListTask task;

    @Override
    public void onStopped() {
        super.onStopped();
        // The local copy keeps the check and the cancel on the same task reference.
        RequestTask task = this.task;
        if (task != null) {
            task.cancel();
        }
        this.task = null;
    }

    @NonNull
    @Override
    public Result doWork() {
        logger.trace("");

        Result result;
        // Without network the work is retried by WorkManager instead of failing.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            return Result.retry();
        }

        final SsListArgs args = SsListArgs.fromInputData(getInputData());

        // Failure output here is the default WorkResult: code 0, error code -1, no text.
        if (braravikContext == null || !args.isValid()) {
            logger.error("Invalid arguments for SsListWorker");
            return Result.failure(new WorkResult().toData());
        }

        final SessionListTask task = new SessionListTask(braravikContext, args.teamId, args.channelId);
        // Kept in the field so onStopped can cancel the task during the wait below.
        this.task = task;
        SyncTaskWaiter waiter = new SyncTaskWaiter(task);
        waiter.setListener(new BraravikTaskListener());

        try {
            final int ret = waiter.await();

            // Codes other than 2 fail the work, with error details taken from the task state.
            if (ret != 2) {
                result = Result.failure(new WorkResult(ret, task.getState()).toData());
            } else {
                final String id = getId().toString();
                // The same id string serves as extraId and as the map key below, so the two always
                // match.
                WorkPayload payload = new WorkPayload<>(ret, task.getList(), id);

                try {
                    // build throws IllegalStateException once the JSON list pushes the data past
                    // WorkManager's size limit.
                    result = Result.success(payload.toData());

                } catch(IllegalStateException ise) {
                    // The result could not be put into Data: keep it here under the work id
                    result = Result.success(payload.toErrorData());

                    // Output then carries only code and id; the reader uses that id with
                    // takePendingResult.
                    pendingResults.put(id, task.getList());
                }
            }
        } catch (InterruptedException e) {
            logger.error("InterruptedException:\n", e);
            // Puts back the interrupt flag that the catch cleared, then fails with code 1 and no
            // task info.
            Thread.currentThread().interrupt();

            result = Result.failure(new WorkResult(1, null).toData());
        }
        return result;
    }
}
