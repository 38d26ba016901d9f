/*
 * Runs a sign-up on a background thread and reports its outcome through the callback. start
 * records the argument and callback and submits a SignUpTask. The task can first resolve server
 * addresses through the global lookup, then sends a request and maps its result to a SignupResult
 * code. Every outcome goes through complete, which marks the agent ST_COMPLETED and, after cancel,
 * lets only the cancel code -1 reach the callback. The canceled flag is read on the task thread
 * and set on the caller's thread, so it is volatile.
 */
package com.galsario.remote.signup;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.SimpleRequestTask;
import com.galsario.remote.AccountItem;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.Result;
import com.galsario.remote.TaskHandle;
import com.galsario.remote.login.SignupResult;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupApi;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupRepository;
import com.galsario.remote.lookup.LookupRequest;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.signup.model.SignUpArgument;
import com.galsario.remote.signup.model.SignUpOption;
import com.galsario.remote.utils.thread.ThreadHelper;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignUpAgentImpl implements SignUpAgent {

    private static final Logger logger = LoggerFactory.getLogger("ST-SignUpAgentImpl");
    private final BraravikProvider flContextHolder;
    private final LookupEnvironment lookupHolder;

    /**
     * ST_STARTED blocks a second start. ST_UNINIT and ST_COMPLETED make cancel a no-op, and a
     * completed agent can be started again.
     */
    private volatile SignUpAgent.State state;
    private volatile SignUpAgent.Callback callback;
    private volatile boolean canceled;
    private Future future;
    private SignUpArgument argument;

    // when set, reported instead of the request task's result
    public Result<Object> pendingResult;

    public SignUpAgentImpl(BraravikProvider flContextHolder, LookupEnvironment lookupHolder) {
        this.flContextHolder = flContextHolder;
        this.lookupHolder = lookupHolder;
        this.state = SignUpAgent.State.ST_UNINIT;
    }

    /**
     * The state becomes ST_COMPLETED even when the result is then dropped. Before delivery the
     * result gets accountId as verify token and serverHost as user id. Example: cancel reports -1,
     * and later the task ends with code 0; canceled is true and 0 is not -1, so the callback is
     * not called a second time.
     */
    private void complete(SignupResult result) {
        logger.trace("result:{}", result);
        state = SignUpAgent.State.ST_COMPLETED;
        // once canceled, only the cancel result (-1) is reported
        if (result.code != -1 && canceled) {
            return;
        }
        if (null != callback) {
            result.setVerifyToken(argument.getAccount().accountId);
            result.setUserId(argument.getAccount().serverHost);
            callback.onResult(result);
        }
    }

    /**
     * Ignored unless a run is active and not yet canceled. canceled is set before the future is
     * interrupted so the task sees it at its next check, and -1 is reported directly rather than
     * waiting for the task.
     */
    @Override
    public void cancel() {
        logger.trace("");
        if (state == SignUpAgent.State.ST_UNINIT || state == SignUpAgent.State.ST_COMPLETED || canceled) {
            logger.warn("Reset task is not start or already complete!");
            return;
        }
        canceled = true;
        Future f = future;
        if (null != f) {
            f.cancel(true);
        }
        complete(new SignupResult(-1));
    }

    /**
     * Rejects only a run still in ST_STARTED. A completed agent can start again, and canceled is
     * reset so an earlier cancel does not mute the new run.
     */
    @Override
    public void start(SignUpArgument argument, Callback callback) {
        if (state == SignUpAgent.State.ST_STARTED) {
            logger.warn("Sign up task has already started");
            return;
        }
        state = SignUpAgent.State.ST_STARTED;
        canceled = false;
        this.callback = callback;
        this.argument = argument;
        future = ThreadHelper.submitNamed(new SignUpTask(argument), "SignUp");
    }

    /**
     * The BraravikClient is built from the provider when the task is constructed, which happens on
     * the thread that calls start.
     */
    private class SignUpTask implements Runnable {
        private final BraravikClient client;
        private final SignUpOption option;
        private final AccountItem account;

        public SignUpTask(SignUpArgument argument) {
            option = argument.getOption();
            client = BraravikClient.newBuilder(flContextHolder.get()).build();
            account = argument.getAccount();
        }

        @Override
        public void run() {
            // The account id is parsed into an infra generation. That value feeds both the address
            // factory config and the lookup request, and the resulting servers go to a
            // LookupManager.
            if (option.isGlobalLookUpEnabled()) {
                int legacy = lookupHolder.parseStatusCode(account.accountId);
                ServerAddressFactory.Config factoryConfig = lookupHolder.getHttpConfigBuilder();
                factoryConfig.setInfraGen(legacy);
                LookupPersist lookupPersist = lookupHolder.getRepository();
                LookupManager lookupManager = new LookupManager(lookupPersist, new ServerAddressFactory(factoryConfig).getServers());
                LookupRequest request = new LookupRequest.LookupRequestBuilder()
                        .setAccount(account.accountId)
                        .setVersion("signup")
                        .setClientVersion(option.getVersion())
                        .setInfraGen(legacy)
                        .setSpecialMode(factoryConfig.specialMode)
                        .build();
                LookupApi.LookupResult result = LookupRepository.getInstance().resolve(lookupManager, request);
                // resultCode 1 means success, and the FqdnBean in data is applied to the account
                // and client before the request is sent. Any other code ends the run through
                // fromLookup, and a null result ends it with -100.
                if (null != result && result.resultCode == 1) {
                    FqdnBean.apply((FqdnBean) result.data, account, client);
                } else {
                    logger.warn("lookup data:{}", result);
                    if (null != result) {
                        complete(SignupResult.fromLookup(result.resultCode, result.errorInfo));
                        return;
                    }
                    complete(new SignupResult(-100));
                    return;
                }
            }

            // Checked after the lookup so that a run canceled during it sends no request; cancel
            // has already reported -1.
            if (canceled) {
                return;
            }
            final SimpleRequestTask requestTask = new SimpleRequestTask(client, account.accountId, account.serverHost, account.serverHost);
            TaskHandle.TaskHandleImpl.create(requestTask).subscribe(result -> {
                // A SUCCESS status maps to code 0. Anything else is converted by fromResponse.
                Result<Object> event = pendingResult == null ? result : pendingResult;
                if (event.status == Result.Status.SUCCESS) {
                    complete(new SignupResult(0));
                    return;
                }
                complete(SignupResult.fromResponse(event));
            });
        }
    }
}
