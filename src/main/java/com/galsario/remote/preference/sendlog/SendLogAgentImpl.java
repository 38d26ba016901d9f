/*
 * Runs a user-requested log upload on a background thread and turns the upload task's final state
 * into a SendLogResult for the caller. start picks one of two paths. The direct path builds the
 * task on the provider's shared client. The lookup path first resolves a server, builds a client
 * with the user's credentials and runs an update check before starting the task. observeTask
 * instead attaches to a task that already exists. On every path the agent observes the task, and
 * update reports success or failure through notifyResult once the task stops. The state and
 * cancelled fields are shared by all paths: they make start and observeTask refuse a second run
 * while one is active, and they let cancel suppress results that arrive later.
 */
package com.galsario.remote.preference.sendlog;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.UploadLogApi;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.UpdateTask;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.login.BraravikContext;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupApi;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupRepository;
import com.galsario.remote.lookup.LookupRequest;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.preference.FragmentSendLog;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.log.LogTaskRegistry;
import com.galsario.remote.utils.log.LogUploadTask;
import com.galsario.remote.utils.thread.ThreadHelper;

import app.util.UrlUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendLogAgentImpl implements SendLogAgent, Observer {
    private static final Logger LOG = LoggerFactory.getLogger("ST-FLSendLogAgentImpl");

    /**
     * Registry that keys each new upload task by username; both worker paths use the task it
     * returns.
     */
    private final LogTaskRegistry logTaskFactory;
    /**
     * Supplies the shared Braravik client, used only by the direct upload path.
     */
    private final BraravikProvider addressHolder;
    /**
     * Source of the status code, server config and repository that the lookup path needs.
     */
    private final LookupEnvironment lookupHolder;

    /**
     * UNINIT until the first start or observeTask, STARTED while a run is active, and COMPLETED
     * after any result, including a cancel or a dropped late result. start and observeTask refuse
     * only STARTED, so a completed agent can be reused.
     */
    private State state;
    /**
     * Set by cancel and cleared by each new run; while it is set, notifyResult drops results other
     * than the cancel result.
     */
    private boolean cancelled;

    /**
     * Handle of the background job submitted by start; observeTask leaves it as it was.
     */
    private Future uploadFuture;
    /**
     * Task being observed, set by observeTask or by a worker once it registers the task; update
     * reads this field rather than its Observable argument.
     */
    private LogUploadTask uploadTask;
    private ResultCallback resultCallback;

    /**
     * Optional sink that receives the log id of a successful upload before the result callback
     * runs.
     */
    private FragmentSendLog.LogIdStorage persistCallback;

    public SendLogAgentImpl(LogTaskRegistry taskFactory, BraravikProvider addressHolder, LookupEnvironment lookupHolder) {
        this.logTaskFactory = taskFactory;
        this.addressHolder = addressHolder;
        this.lookupHolder = lookupHolder;

        state = State.ST_UNINIT;
    }

    /**
     * Marks the run completed before deciding whether to deliver, so a suppressed result still
     * ends the run. A result carrying -1, the value cancel builds its result with, is delivered
     * even after cancel; anything else is dropped once cancelled. The callback runs on the calling
     * thread while this agent's lock is held.
     */
    private synchronized void notifyResult(SendLogResult result) {
        LOG.trace("result:{}", result);
        state = State.ST_COMPLETED;

        if (result.code != -1 && cancelled) {
            return;
        }

        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }

    @Override
    public synchronized void cancel() {
        // Acts only on an active run that is not yet cancelled; a second cancel, or a cancel after
        // completion, just logs a warning.
        if (state == State.ST_STARTED && !cancelled) {
            cancelled = true;

            if (uploadFuture != null) {
                // Passing true interrupts the worker if it is still running the lookup or the
                // registration.
                uploadFuture.cancel(true);
            }
            if (uploadTask != null) {
                // Once detached, a later STOPPED notification no longer reaches update, so no log
                // id is persisted for a cancelled run.
                uploadTask.deleteObserver(this);
            }

            // Reports the cancel at once instead of waiting for the worker to stop.
            notifyResult(new SendLogResult(-1));

        } else {
            LOG.warn("Reset task is not start or already complete!");
        }
    }

    @Override
    public synchronized void start(final SendLogArgument args, final ResultCallback callback) {
        LOG.trace("args:{}", args);

        // Only one run at a time: a call made during a run is ignored, and its callback is not
        // stored.
        if (state == State.ST_STARTED) {
            LOG.warn("Reset task has already started");
            return;
        }

        state = State.ST_STARTED;
        cancelled = false;
        // Stored before the worker is submitted, so the worker reports to this caller.
        resultCallback = callback;

        // A non-empty address, as judged by StringUtils.isEmpty, selects the direct path; an empty
        // or null one runs the server lookup first. The job runs on a thread named UploadLog.
        this.uploadFuture = ThreadHelper.submitNamed(
                !StringUtils.isEmpty(args.address)
                        ? new DirectUploadTask(args) : new LookupUploadTask(args),
                "UploadLog"
        );
    }

    @Override
    public synchronized void observeTask(LogUploadTask task, final ResultCallback callback) {
        // Refuses while a run is active, just as start does.
        if (state == State.ST_STARTED) {
            LOG.warn("current state is started, unexpected!");
            return;
        }

        state = State.ST_STARTED;
        cancelled = false;
        uploadTask = task;
        resultCallback = callback;
        // Only observes: the task is not started here, and its stop reaches update just like a
        // task this agent started.
        task.addObserver(this);
    }

    public void setPersistCallback(FragmentSendLog.LogIdStorage callback) {
        this.persistCallback = callback;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (uploadTask == null) {
            LOG.error("unexpected, upload task is null!");
            return;
        }

        final LogUploadTask.UploadState state = uploadTask.getState();
        LOG.trace("state:{}", state);
        // Only the STOPPED state produces a result; notifications for any other state are ignored.
        switch (state) {
            case STOPPED: {
                // Detaching on the first STOPPED notification keeps a repeated one from reporting
                // twice.
                uploadTask.deleteObserver(this);
                if (uploadTask.isSucceeded()) {
                    // The upload URL serves as the log id and is persisted before the caller is
                    // notified.
                    final String logId = uploadTask.getUploadUrl();
                    if (persistCallback != null) {
                        persistCallback.saveLogId(logId);
                    }
                    notifyResult(SendLogResult.ofLogId(logId, uploadTask));
                } else {
                    // A failure carries the task's own error code inside a result built by ofCode.
                    notifyResult(SendLogResult.ofCode(uploadTask.getErrorCode(), uploadTask));
                }
                break;
            }
        }
    }

    /**
     * Gives each worker the argument of the start call that submitted it.
     */
    private abstract class ArgumentTask implements Runnable {
        protected final SendLogArgument argument;

        public ArgumentTask(SendLogArgument argument) {
            this.argument = argument;
        }
    }

    private class DirectUploadTask extends ArgumentTask {
        public DirectUploadTask(SendLogArgument argument) {
            super(argument);
        }

        @Override
        public void run() {
            // The task returned by the registry, registered under the username, is the one
            // observed and started. This path uses the provider's shared Braravik context.
            uploadTask = logTaskFactory.register(
                    argument.username,
                    new LogUploadTask.Builder()
                            .withLogFile(argument.logFolder)
                            .withBraravikContext(addressHolder.get())
                            .withListener(UploadLogApi.UploadReason.UPLOAD_RESON_USER)
                            .withZip(true)
                            .build()
            );
            // Observing before start means a stop notification raised during start is not missed.
            uploadTask.addObserver(SendLogAgentImpl.this);
            uploadTask.start();
        }
    }

    private class LookupUploadTask extends ArgumentTask {
        public LookupUploadTask(SendLogArgument argument) {
            super(argument);
        }

        @Override
        public void run() {
            // STATUS CODE
            final int statusCode = lookupHolder.parseStatusCode(argument.username);
            // lookup manager
            final ServerAddressFactory.Config config = lookupHolder.getHttpConfigBuilder();
            // The status code parsed from the username sets the infra generation on both the
            // server config and the request below.
            config.setInfraGen(statusCode);

            // The candidate servers come from the config just adjusted, so it must be updated
            // before this point.
            final LookupManager manager = new LookupManager(
                    lookupHolder.getRepository(),
                    new ServerAddressFactory(config).getServers()
            );

            // The request always asks for the signin version, with the client version taken from
            // the argument and the special mode taken from the config.
            final LookupRequest request = new LookupRequest.LookupRequestBuilder()
                    .setAccount(argument.username)
                    .setInfraGen(statusCode)
                    .setVersion("signin")
                    .setClientVersion(argument.lookupVersion)
                    .setSpecialMode(config.specialMode)
                    .build();

            // A null lookup result, or a result with a code other than 1, reports CODE_LOOKUP_FAILED.
            final LookupApi.LookupResult lResult = LookupRepository.getInstance().resolve(manager, request);
            if (lResult == null || lResult.resultCode != 1) {
                LOG.warn("lookup data:{}", lResult);
                notifyResult(new SendLogResult(SendLogResult.CODE_LOOKUP_FAILED));
                return;
            }

            // BraravikClient
            final FqdnBean data = (FqdnBean) lResult.data;
            // The lookup's api address becomes the client's endpoint, and the client carries the
            // user's own credentials rather than the shared client the direct path uses.
            final BraravikClient client = BraravikContext.initialize(null)
                    .buildConfig()
                    .setCredentials(argument.username, argument.password)
                    .setApiUrl(UrlUtils.toUrl(data.getApi()))
                    .build();

            // LogUploadTask
            uploadTask = logTaskFactory.register(
                    argument.username,
                    new LogUploadTask.Builder()
                            .withLogFile(argument.logFolder)
                            .withBraravikContext(client)
                            .withListener(UploadLogApi.UploadReason.UPLOAD_RESON_USER)
                            .withZip(true)
                            .build()
            );

            // The upload task is registered but not started yet; it starts only after this update
            // check reports status 2.
            final UpdateTask uTask = new UpdateTask(client);
            uTask.setListener(new RequestTask.TaskListener() {
                @Override
                public void onFinished(RequestTask task, int statusCode, boolean updated) {
                    // This statusCode is the update result and shadows the lookup status code. A
                    // call that is not marked updated, or that reports status 1, is ignored and
                    // leaves the run active with no result.
                    if (!updated || statusCode == 1) {
                        return;
                    }

                    switch (statusCode) {
                        // Status 2 starts the upload with the agent observing it, as the direct
                        // path does.
                        case 2: {
                            uploadTask.addObserver(SendLogAgentImpl.this);
                            uploadTask.start();
                            break;
                        }
                        default: {
                            // Any other status ends the run as an upload failure without starting
                            // the task.
                            notifyResult(new SendLogResult(SendLogResult.CODE_UPLOAD_FAILED));
                            break;
                        }
                    }
                }
            });
            uTask.start();
        }
    }
}
