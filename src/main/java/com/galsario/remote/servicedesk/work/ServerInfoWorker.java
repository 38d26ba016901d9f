/*
 * Runs one server-info request for a team and session as a WorkManager job and turns the outcome
 * into output Data. Input is written and read through ServerInfoArgs. The client the task needs is
 * not carried in the input, so the static creationListener must pass it in through
 * setBraravikContext while the worker is constructed. doWork builds a SessionServerInfoTask,
 * blocks on it through a SyncTaskWaiter, and returns a WorkPayload for code 2 or a WorkResult
 * otherwise. A payload too large for Data is parked in a static map under the work id, and
 * takePendingResult hands it out once.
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
import com.galsario.braravik.task.src.SessionServerInfoTask;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.work.ChainedWorkLiveData;
import com.galsario.remote.utils.work.WorkConsumer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerInfoWorker extends Worker {

    private static final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Shared by every instance and thread, hence the synchronized wrapper; entries stay until
     * takePendingResult removes them.
     */
    private static final Map<String, Object> pendingResults =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Created lazily by getChainedWorkLiveData and then kept for every later call.
     */
    private static ChainedWorkLiveData chainedLiveData = null;

    /**
     * Converts the two ids to and from the worker input Data; a key missing from the Data reads
     * back as -1.
     */
    public static class ServerInfoArgs {
        private static final String KEY_TEAM_ID = "ARG_TEAM_ID";
        private static final String KEY_SESSION_ID = "ARG_SESSION_ID";

        @FieldAnnotation
        public static ServerInfoArgs fromInputData(@FieldAnnotation Data inputData) {
            return new ServerInfoArgsBuilder()
                    .setTeamId(inputData.getInt(KEY_TEAM_ID, -1))
                    .setSessionId(inputData.getInt(KEY_SESSION_ID, -1))
                    .build();
        }

        public static Data toInputData(@FieldAnnotation ServerInfoArgs args) {
            return new Data.Builder()
                    .putInt(KEY_TEAM_ID, args.teamId)
                    .putInt(KEY_SESSION_ID, args.sessionId)
                    .putInt(KEY_SESSION_ID, args.sessionId)
                    .build();
        }

        private final int teamId;
        private final int sessionId;

        /**
         * Only the team id is checked: with teamId 5 and no session key, sessionId is -1 and the
         * args still pass.
         */
        public boolean isValid() {
            return teamId >= 0;
        }

        private ServerInfoArgs(ServerInfoArgsBuilder builder) {
            this.teamId = builder.teamId;
            this.sessionId = builder.sessionId;
        }

        public static class ServerInfoArgsBuilder {
            private int teamId = -1;
            private int sessionId = -1;

            public ServerInfoArgs build() {
                return new ServerInfoArgs(this);
            }

            public ServerInfoArgsBuilder setTeamId(int teamId) {
                this.teamId = teamId;
                return this;
            }

            public ServerInfoArgsBuilder setSessionId(int sessionId) {
                this.sessionId = sessionId;
                return this;
            }

        }
    }

    /**
     * Invoked from the constructor with each new worker; if it is null at that moment,
     * braravikContext stays null and doWork returns failure.
     */
    public static WorkConsumer<ServerInfoWorker> creationListener;

    /**
     * Synchronized so concurrent first calls create one instance; the workManager passed on later
     * calls is ignored.
     */
    public static synchronized ChainedWorkLiveData getChainedWorkLiveData(WorkManager workManager) {
        if (chainedLiveData == null) {
            logger.debug("Create ChainedWorkLiveData for ss-server-info");
            chainedLiveData = new ChainedWorkLiveData(workManager);
        }
        return chainedLiveData;
    }

    /**
     * Removing instead of reading means each parked result can be taken once; a null or unknown id
     * returns null.
     */
    public static Object takePendingResult(String id) {
        if (id == null) return null;
        return pendingResults.remove(id);
    }

    public ServerInfoWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        // The static field is read once into a local so the null check and the call see the same
        // listener. This lets the listener set the BraravikClient before doWork runs.
        WorkConsumer<ServerInfoWorker> listener = creationListener;
        if (listener != null) listener.apply(this);
    }

    public void setBraravikContext(BraravikClient braravikContext) {
        this.braravikContext = braravikContext;
    }

    private BraravikClient braravikContext;
    private SessionServerInfoTask task;

    @Override
    public void onStopped() {
        super.onStopped();
        // Copied to a local so the null check and cancel act on the same task even if the field
        // changes in between.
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
        // No network gives retry, not failure, so WorkManager reschedules the work under its
        // backoff policy before the input is even parsed.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            return Result.retry();
        }

        final ServerInfoArgs args = ServerInfoArgs.fromInputData(getInputData());

        // Either a missing client or a negative team id ends in failure carrying a default
        // WorkResult (code 0, error code -1, no text).
        if (braravikContext == null || !args.isValid()) {
            logger.error("Invalid arguments for ServerInfoWorker");
            return Result.failure(new WorkResult().toData());
        }

        // Stored in the field as well so onStopped, called on another thread, can cancel it while
        // this thread waits.
        final SessionServerInfoTask task = this.task =
                new SessionServerInfoTask(braravikContext, args.teamId, args.sessionId);
        SyncTaskWaiter waiter = new SyncTaskWaiter(task);
        waiter.setListener(new BraravikTaskListener());

        try {
            final int ret = waiter.await();

            // Any code other than 2 becomes failure with that code plus the task state, which
            // WorkResult splits into error code, summary and description.
            if (ret != 2) {
                result = Result.failure(new WorkResult(ret, task.getState()).toData());
            } else {
                final String id = getId().toString();
                // The work id travels as extraId; toData omits it, but toErrorData writes it so a
                // reader can find the parked object.
                WorkPayload payload = new WorkPayload<>(ret, task.getServerInfo(), getId().toString());
                try {
                    // Data.Builder.build throws IllegalStateException when the data exceeds
                    // WorkManager's size limit, which a large JSON string can do.
                    result = Result.success(payload.toData());
                } catch(IllegalStateException ise) {
                    // The result could not be put into Data: keep it here under the work id
                    result = Result.success(payload.toErrorData());

                    // The reader gets the code and the id from the output and then passes that id
                    // to takePendingResult.
                    pendingResults.put(id, task.getServerInfo());
                }
            }
        } catch (InterruptedException e) {
            logger.error("InterruptedException:\n", e);
            // Restores the interrupt flag that catching cleared, then reports failure with code 1
            // and no task info.
            Thread.currentThread().interrupt();

            result = Result.failure(new WorkResult(1, null).toData());
        }
        return result;
    }
}
