/*
 * Background work that fetches support-session log entries for a team and session. After the
 * network and argument checks it gets a log access token with a SessionLogTokenTask unless the one
 * passed in is still good, then runs a SessionLogListQueryTask with that token. Both tasks run
 * synchronously through SyncTaskWaiter. The parsed log list goes into a SessionResult together
 * with the type, token, TTL and start time that were used. As in the channel-list worker,
 * instanceListener sets up each new instance, and a result that cannot go into the output data is
 * parked in pendingResults for takePendingResult.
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
import com.galsario.braravik.task.src.SessionLogListQueryTask;
import com.galsario.braravik.task.src.SessionLogTokenTask;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.servicedesk.SessionResult;
import com.galsario.remote.servicedesk.SupportSessionLog;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.work.ChainedWorkLiveData;
import com.galsario.remote.utils.work.WorkConsumer;

import annotations.FieldAnnotation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogInfoWorker extends Worker {
    private static final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Created lazily by getChainedWorkLiveData and shared by every caller afterwards.
     */
    private static ChainedWorkLiveData liveData;
    /**
     * Static and public, so whatever it is set to applies to every worker constructed after that
     * point.
     */
    public static WorkConsumer<LogInfoWorker> instanceListener;

    /**
     * Created once per process. The WorkManager passed on the first call is kept, and later arguments are
     * ignored.
     */
    public static synchronized ChainedWorkLiveData getChainedWorkLiveData(WorkManager workManager) {
        if (liveData == null) {
            logger.debug("Create ChainedWorkLiveData for ss-log-info");
            liveData = new ChainedWorkLiveData(workManager);
        }
        return liveData;
    }

    // Results too large for the output data, kept here by work id
    private static final Map<String, Object> pendingResults = Collections.synchronizedMap(new HashMap<>());

    /**
     * Carries the query arguments through the work's input Data, one key per field. The token, its
     * TTL and the time it was obtained are passed in so a token from an earlier run can be reused.
     */
    public static class LogInfoArgs {
        private final static String ARG_TEAM_ID = "ARG_TEAM_ID";
        private final static String ARG_SESSION_ID = "ARG_SESSION_ID";
        private final static String ARG_TOKEN_TTL = "ARG_TOKEN_TTL";
        private final static String ARG_START_TIME = "ARG_START_TIME";
        private final static String ARG_TOKEN = "ARG_TOKEN";
        private final static String ARG_END_LOG_TIME = "ARG_END_LOG_TIME";
        private final static String ARG_START_LOG_TIME = "ARG_START_LOG_TIME";
        private final static String ARG_TYPE = "ARG_TYPE";

        private final int teamId;
        private final int sessionId;
        private long tokenTtl;
        private long startTime;
        private String token;
        private String endLogTime;
        private String startLogTime;
        /**
         * The builder also starts at -1, but fromData reads a missing type as 0.
         */
        private int type = -1;

        public static class LogInfoArgsBuilder {
            private int teamId = -1;
            private int sessionId = -1;
            private long tokenTtl;
            private long startTime;
            private String token;
            private String endLogTime;
            private String startLogTime;
            private int type = -1;

            public LogInfoArgs build() {
                return new LogInfoArgs(this);
            }

            public LogInfoArgsBuilder setTeamId(int teamId) {
                this.teamId = teamId;
                return this;
            }

            public LogInfoArgsBuilder setSessionId(int sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public LogInfoArgsBuilder setTokenTtl(long tokenTtl) {
                this.tokenTtl = tokenTtl;
                return this;
            }

            public LogInfoArgsBuilder setToken(String token) {
                this.token = token;
                return this;
            }

            public LogInfoArgsBuilder setEndLogTime(String endLogTime) {
                this.endLogTime = endLogTime;
                return this;
            }

            public LogInfoArgsBuilder setStartLogTime(String startLogTime) {
                this.startLogTime = startLogTime;
                return this;
            }

            public LogInfoArgsBuilder setStartTime(long startTime) {
                this.startTime = startTime;
                return this;
            }

            public LogInfoArgsBuilder setType(int type) {
                this.type = type;
                return this;
            }

        }

        public boolean isValid() {
            // Only the team id is checked; a session id of -1 or a null token still count as
            // valid.
            return teamId >= 0;
        }

        private LogInfoArgs(LogInfoArgsBuilder builder) {
            this.teamId = builder.teamId;
            this.sessionId = builder.sessionId;
            this.tokenTtl = builder.tokenTtl;
            this.startTime = builder.startTime;
            this.token = builder.token;
            this.endLogTime = builder.endLogTime;
            this.startLogTime = builder.startLogTime;
            this.type = builder.type;
        }

        @FieldAnnotation
        public static LogInfoArgs fromData(@FieldAnnotation Data data) {
            // Missing keys read as -1 for ids and longs, null for strings and 0 for type. A
            // missing token therefore always leads to fetching a new one.
            return new LogInfoArgsBuilder()
                    .setTeamId(data.getInt(ARG_TEAM_ID, -1))
                    .setSessionId(data.getInt(ARG_SESSION_ID, -1))
                    .setTokenTtl(data.getLong(ARG_TOKEN_TTL, -1L))
                    .setStartTime(data.getLong(ARG_START_TIME, -1L))
                    .setToken(data.getString(ARG_TOKEN))
                    .setEndLogTime(data.getString(ARG_END_LOG_TIME))
                    .setStartLogTime(data.getString(ARG_START_LOG_TIME))
                    .setType(data.getInt(ARG_TYPE, 0))
                    .build();
        }

        public static Data toData(@FieldAnnotation LogInfoArgs args) {
            return new Data.Builder()
                    .putInt(ARG_TEAM_ID, args.teamId)
                    .putInt(ARG_SESSION_ID, args.sessionId)
                    .putLong(ARG_TOKEN_TTL, args.tokenTtl)
                    .putLong(ARG_START_TIME, args.startTime)
                    .putString(ARG_TOKEN, args.token)
                    .putString(ARG_END_LOG_TIME, args.endLogTime)
                    .putString(ARG_START_LOG_TIME, args.startLogTime)
                    .putInt(ARG_TYPE, args.type)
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
     * Both tasks are kept in fields so onStopped can cancel whichever one doWork is waiting on.
     */
    private SessionLogTokenTask tokenTask;
    private SessionLogListQueryTask logTask;

    private BraravikClient braravikContext;

    /**
     * Must be set before doWork() runs. A null client fails the work with a default WorkResult.
     */
    public void setContext(BraravikClient fc) {
        this.braravikContext = fc;
    }

    @Override
    public void onStopped() {
        // Cancels both tasks if present, then drops both references.
        super.onStopped();
        if (tokenTask != null) {
            tokenTask.cancel();
        }
        tokenTask = null;

        if (logTask != null) {
            logTask.cancel();
        }
        logTask = null;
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

        LogInfoArgs args = LogInfoArgs.fromData(inputData);
        // A missing client or team id is a permanent failure, so no retry is requested.
        if (braravikContext == null || !args.isValid()) {
            logger.error("Invalid arguments for LogInfoWorker");
            return ListenableWorker.Result.failure(new WorkResult().toData());
        }

        // Local copies start from the passed-in values and are replaced only when a new token is
        // fetched. They go into the SessionResult either way.
        String token = args.token;
        long tokenTtl = args.tokenTtl;
        long startTime = args.startTime;

        // Fetch a new token when none is given or it expires within five minutes
        if (StringUtils.isEmpty(args.token) || (System.currentTimeMillis() - args.startTime) > (args.tokenTtl - 5 * 60) * 1000) {
            // The elapsed time in milliseconds is compared with the TTL less 300, times 1000. For
            // example, with TTL 3600 a token is replaced once more than 3,300,000 ms have passed
            // since startTime. With startTime -1 the elapsed time is huge, so a token is always
            // fetched.
            SessionLogTokenTask tokenTask = new SessionLogTokenTask(braravikContext, args.teamId, args.sessionId);
            this.tokenTask = tokenTask;
            SyncTaskWaiter sw = new SyncTaskWaiter(tokenTask);
            sw.setListener(new BraravikTaskListener());
            try {
                int result = sw.await();
                // 2 is the task's success code
                if (result != 2) {
                    // A failed token fetch fails the whole work with the token task's code and
                    // state, and the log query never runs.
                    return ListenableWorker.Result.failure(new WorkResult(result, tokenTask.getState()).toData());
                } else {
                    token = tokenTask.getLogToken().getAccessToken();
                    // The start time is taken when the token arrives, so the next run measures the
                    // token's age from now.
                    startTime = System.currentTimeMillis();
                    tokenTtl = tokenTask.getLogToken().getTokenTtl();
                }
            } catch (InterruptedException e) {
                logger.error("InterruptedException:\n", e);
                Thread.currentThread().interrupt();
            }
        }

        SessionLogListQueryTask logTask = new SessionLogListQueryTask(braravikContext, args.sessionId, token);
        this.logTask = logTask;
        // The end and start log times are passed unchanged and may be null when absent from the
        // input data.
        logTask.email("200").notify(false);
        logTask.phone(args.endLogTime);
        logTask.name(args.startLogTime);

        SyncTaskWaiter sw = new SyncTaskWaiter(logTask);
        sw.setListener(new BraravikTaskListener());
        try {
            int result = sw.await();
            // Any code other than 2 fails with the log task's code and state.
            if (result != 2) {
                return ListenableWorker.Result.failure(new WorkResult(result, logTask.getState()).toData());
            } else {
                String workId = getId().toString();
                // parseLogList turns the task's JSON list into SupportSessionLogList2, and gives
                // null when the task returned no list.
                WorkPayload<SessionResult> payload = new WorkPayload<>(result, new SessionResult(SupportSessionLog.parseLogList(logTask.getLogList()), args.type, tokenTtl, startTime, token), getId().toString());
                Data outputData;
                try {
                    outputData = payload.toData();
                } catch (IllegalStateException e) {
                    outputData = payload.toErrorData();
                    pendingResults.put(workId, new SessionResult(SupportSessionLog.parseLogList(logTask.getLogList()), args.type, tokenTtl, startTime, token));
                }
                return ListenableWorker.Result.success(outputData);
            }
        } catch (InterruptedException e) {
            logger.error("InterruptedException:\n", e);
            Thread.currentThread().interrupt();
        }

        // Reached only after an interrupt during the log query, giving code 1 with no task state.
        return ListenableWorker.Result.failure(new WorkResult(1, null).toData());
    }

    public LogInfoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        // Lets outside code set up each new instance, for example by calling setContext, before
        // doWork() runs.
        if (instanceListener != null) {
            instanceListener.apply(this);
        }
    }


}
