/*
 * Runs one support-session lookup for a team and session in the background through WorkManager and
 * reports the result as output Data. SessionInfoArgs defines the input keys. The static
 * creationListener is the only route by which a BraravikClient reaches the worker, and it must
 * call setBraravikContext from the constructor before doWork runs. doWork waits synchronously on a
 * SupportSessionTask; code 2 yields a success WorkPayload, any other code a failure WorkResult.
 * Results too big for Data go into a static map keyed by work id until takePendingResult removes
 * them.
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
import com.galsario.braravik.task.src.SupportSessionTask;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.work.ChainedWorkLiveData;
import com.galsario.remote.utils.work.WorkConsumer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionInfoWorker extends Worker {
    private static final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Static, so a result parked by one worker instance can be collected from any thread after
     * that worker has finished.
     */
    private static final Map<String, Object> pendingResults = Collections.synchronizedMap(new HashMap<>());
    /**
     * Built on the first getChainedWorkLiveData call and reused afterwards.
     */
    private static ChainedWorkLiveData chainedLiveData = null;

    /**
     * Both ids default to -1 when the input Data lacks their keys.
     */
    public static class SessionInfoArgs {
        private static final String KEY_TEAM_ID = "ARG_TEAM_ID";
        private static final String KEY_SESSION_ID = "ARG_SESSION_ID";

        @FieldAnnotation
        public static SessionInfoArgs fromInputData(@FieldAnnotation Data inputData) {
            return new SessionInfoArgsBuilder()
                    .setTeamId(inputData.getInt(KEY_TEAM_ID, -1))
                    .setSessionId(inputData.getInt(KEY_SESSION_ID, -1))
                    .build();
        }

        public static Data toInputData(@FieldAnnotation SessionInfoArgs args) {
            return new Data.Builder()
                    .putInt(KEY_TEAM_ID, args.teamId)
                    .putInt(KEY_SESSION_ID, args.sessionId)
                    .putInt(KEY_SESSION_ID, args.sessionId)
                    .build();
        }

        private final int teamId;
        private final int sessionId;

        /**
         * Only teamId must be non-negative; sessionId -1 from a missing key is accepted.
         */
        public boolean isValid() {
            return teamId >= 0;
        }

        private SessionInfoArgs(SessionInfoArgsBuilder builder) {
            this.teamId = builder.teamId;
            this.sessionId = builder.sessionId;
        }

        /**
         * Builder defaults match the -1 that fromInputData uses for absent keys.
         */
        public static class SessionInfoArgsBuilder {
            private int teamId = -1;
            private int sessionId = -1;

            public SessionInfoArgs build() {
                return new SessionInfoArgs(this);
            }

            public SessionInfoArgsBuilder setTeamId(int teamId) {
                this.teamId = teamId;
                return this;
            }

            public SessionInfoArgsBuilder setSessionId(int sessionId) {
                this.sessionId = sessionId;
                return this;
            }

        }
    }

    /**
     * Must be assigned before WorkManager instantiates the worker; otherwise doWork sees a null
     * client and fails.
     */
    public static WorkConsumer<SessionInfoWorker> creationListener;

    /**
     * Class-level lock keeps the lazy creation single; only the first call's workManager is used.
     */
    public static synchronized ChainedWorkLiveData getChainedWorkLiveData(WorkManager workManager) {
        if (chainedLiveData == null) {
            logger.debug("Create ChainedWorkLiveData for ss-session-info");
            chainedLiveData = new ChainedWorkLiveData(workManager);
        }
        return chainedLiveData;
    }

    /**
     * Each id yields its object once, since the entry is removed; a null id short-circuits to
     * null.
     */
    public static Object takePendingResult(String id) {
        if (id == null) return null;
        return pendingResults.remove(id);
    }

    public SessionInfoWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        // The static field is read once so the check and the call use the same listener. The
        // listener can set the BraravikClient before doWork.
        WorkConsumer<SessionInfoWorker> listener = creationListener;
        if (listener != null) listener.apply(this);
    }

    public void setBraravikContext(BraravikClient braravikContext) {
        this.braravikContext = braravikContext;
    }

    private BraravikClient braravikContext;
    private SupportSessionTask task;

    @Override
    public void onStopped() {
        super.onStopped();
        // Local copy keeps the check and the cancel on one reference while doWork may still be
        // assigning the field.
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
        // Missing network asks WorkManager to retry later, rather than failing the work outright.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            return Result.retry();
        }

        final SessionInfoArgs args = SessionInfoArgs.fromInputData(getInputData());

        // The default WorkResult carries code 0 and error code -1 with no message or tips.
        if (braravikContext == null || !args.isValid()) {
            logger.error("Invalid arguments for SessionInfoWorker");
            return Result.failure(new WorkResult().toData());
        }

        final SupportSessionTask task = new SupportSessionTask(braravikContext, args.teamId, args.sessionId);
        // Published to the field before the wait so a stop request can reach the running task.
        this.task = task;
        SyncTaskWaiter waiter = new SyncTaskWaiter(task);
        waiter.setListener(new BraravikTaskListener());

        try {
            // Blocks the worker thread until the task completes, is cancelled or the thread is
            // interrupted.
            final int ret = waiter.await();

            // A code other than 2 fails the work with details pulled from task.getState().
            if (ret != 2) {
                result = Result.failure(new WorkResult(ret, task.getState()).toData());
            } else {
                final String id = getId().toString();
                // extraId holds the work id; it reaches the output only through toErrorData.
                WorkPayload payload = new WorkPayload<>(ret, task.getSupportSession(), getId().toString());
                try {
                    // build rejects Data over WorkManager's size limit with IllegalStateException,
                    // sending control to the fallback below.
                    result = Result.success(payload.toData());
                } catch(IllegalStateException ise) {
                    // The result could not be put into Data: keep it here under the work id
                    result = Result.success(payload.toErrorData());

                    // The output then holds only the code and the id, and the session object waits
                    // here for takePendingResult.
                    pendingResults.put(id, task.getSupportSession());
                }
            }
        } catch (InterruptedException e) {
            logger.error("InterruptedException:\n", e);
            // Re-sets the interrupt status cleared by catching, and fails with code 1 and no task
            // info.
            Thread.currentThread().interrupt();

            result = Result.failure(new WorkResult(1, null).toData());
        }
        return result;
    }
}
