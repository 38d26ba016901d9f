/*
 * Runs a password reset on a named background thread and reports the outcome through the callback
 * passed to start. When the option asks for a global look-up, the task first resolves server
 * addresses for the account and applies them to a fresh client. A failed look-up ends the run with
 * a mapped code. The task then submits a session-token task and maps its response. start and
 * cancel write state, cancelled and callback, and the worker reads them through notifyResult.
 */
package com.galsario.remote.resetpw;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.SessionTokenTask;
import com.galsario.remote.AccountItem;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.Result;
import com.galsario.remote.TaskHandle;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupApi;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupRepository;
import com.galsario.remote.lookup.LookupRequest;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.utils.thread.ThreadHelper;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetPwAgentImpl implements ResetPwAgent {
    private static final Logger LOG = LoggerFactory.getLogger("ST-ResetPwdAgentImpl");

    private final BraravikProvider serviceHolder;
    private final LookupEnvironment lookUpHolder;
    /**
     * start moves this to STARTED and notifyResult moves it to COMPLETED. Only STARTED blocks a
     * new start and allows cancel.
     */
    private AgentState state;
    private ResultCallback callback;
    private Future resetFuture;
    /**
     * cancel sets this and start clears it. The worker checks it before the session-token step,
     * and notifyResult uses it to drop late results.
     */
    private boolean cancelled;

    public ResetPwAgentImpl(BraravikProvider serviceHolder, LookupEnvironment lookUpHolder) {
        this.serviceHolder = serviceHolder;
        this.lookUpHolder = lookUpHolder;
        state = AgentState.ST_UNINIT;
    }

    /**
     * Marks the run completed before delivering. Once the run is cancelled, any result whose code
     * is not -1 is dropped, so the callback sees only the -1 that cancel sends. For example, a
     * session-token success that arrives after cancel is swallowed.
     */
    private void notifyResult(ResetPwResult result) {
        LOG.trace("result:{}", result);

        state = AgentState.ST_COMPLETED;
        if (result.code != -1 && cancelled) return;

        if (callback != null)
            callback.onResult(result);
    }

    @Override
    public void cancel() {
        // Applies only to a started run that is not yet cancelled. A second cancel, or a cancel
        // after completion, only logs.
        if (state != AgentState.ST_STARTED || cancelled) {
            LOG.warn("Reset task is not start or already complete!");
            return;
        }
        cancelled = true;
        // Guarded because start sets state to STARTED before it assigns resetFuture.
        if (resetFuture != null)
            resetFuture.cancel(true);

        // Reports cancellation at once instead of waiting for the worker to stop.
        notifyResult(new ResetPwResult(-1));
    }

    @Override
    public void start(ResetPwArgument argument, ResultCallback callback) {
        // A run in progress is not restarted. An uninitialised or completed agent can start again,
        // which clears cancelled and replaces the callback.
        if (state == AgentState.ST_STARTED) {
            LOG.warn("Reset task has already started");
            return;
        }

        state = AgentState.ST_STARTED;
        cancelled = false;
        this.callback = callback;

        resetFuture = ThreadHelper.submitNamed(new ResetTask(argument), "Reset-PWD");
    }

    private class ResetTask implements Runnable {
        private final ResetPwArgument argument;
        private final BraravikClient client;
        private final AccountItem account;
        private final LoginOption option;

        /**
         * Reads the option and account up front and builds a new client from the provider for this
         * run alone.
         */
        public ResetTask(ResetPwArgument argument) {
            this.argument = argument;
            this.option = argument.getOption();
            this.client = BraravikClient.newBuilder(serviceHolder.get())
                    .build();
            this.account = argument.getAccount();
        }

        @Override
        public void run() {
            // Global look-up resolves server addresses for the account before any token request.
            if (option.isGlobalLookUp()) {
                // infraGen comes from the account id and goes both into the server-address config
                // and into the look-up request.
                final int infraGen = lookUpHolder.parseStatusCode(account.accountId);
                final ServerAddressFactory.Config config = lookUpHolder.getHttpConfigBuilder();
                config.setInfraGen(infraGen);
                final LookupPersist persist = lookUpHolder.getRepository();
                LookupManager manager = new LookupManager(persist, new ServerAddressFactory(config).getServers());

                final LookupRequest request = new LookupRequest.LookupRequestBuilder()
                        .setAccount(account.accountId)
                        .setVersion("signin")
                        .setInfraGen(infraGen)
                        .setClientVersion(option.getLookUpVersion())
                        .setSpecialMode(config.specialMode)
                        .build();

                final LookupApi.LookupResult lookupResult = LookupRepository.getInstance().resolve(manager, request);
                // A null result, or any code other than 1, ends the run and skips the
                // session-token step. Non-null results are mapped by fromLookUpCode, and null
                // becomes -100.
                if (lookupResult == null || lookupResult.resultCode != 1) {
                    LOG.warn("lookup data:{}", lookupResult);
                    if (lookupResult != null) {
                        notifyResult(ResetPwResult.fromLookUpCode(lookupResult.resultCode, lookupResult.errorInfo));
                    } else {
                        notifyResult(new ResetPwResult(-100));
                    }
                    return;
                }

                // On success the data is cast to FqdnBean and applied to the account and client,
                // so the token task below uses the resolved servers.
                final FqdnBean bean = (FqdnBean) lookupResult.data;
                FqdnBean.apply(bean, account, client);
            }


            // Skips the token request if cancel ran during the look-up; in that case cancel has
            // already reported -1.
            if (!cancelled) {
               TaskHandle.TaskHandleImpl.create(new SessionTokenTask(client, account.accountId))
                        .subscribe(response -> {
                            // SUCCESS maps to code 0, and any other status is mapped by
                            // fromBraravikResult.
                            if (response.status == Result.Status.SUCCESS) {
                                notifyResult(new ResetPwResult(0));
                            } else {
                                notifyResult(ResetPwResult.fromBraravikResult(response));
                            }
                        });

            }
        }
    }
}
