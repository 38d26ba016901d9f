/*
 * Runs one login attempt at a time as a state machine over LoginState, doing each network step on
 * a background thread started by runTask. verify builds a BraravikClient and starts LoginTask,
 * which may resolve servers through a lookup. It then runs SigninTask directly or, when the
 * account has preferSecondary set, first fetches an SSO session and waits in WAIT_SSO until logout
 * resumes it through XAuthResultTask. SigninTask can stop in WAIT_2SV, and login resubmits it with
 * the entered code. Every outcome passes through handleResult, which sets the state and notifies
 * the listener; the agent's fields carry the attempt's data between these calls and threads.
 */
package com.galsario.remote.login;

import android.text.TextUtils;
import android.util.Pair;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.braravik.json.BraravikPolicySRCJson;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.json.BraravikXAuthJson;
import com.galsario.braravik.json.BraravikXAuthResultJson;
import com.galsario.braravik.keystore.BraravikCipherBean;
import com.galsario.braravik.task.PolicyTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.SyncTaskWaiter;
import com.galsario.braravik.task.TaskResult;
import com.galsario.braravik.task.src.AccountTask;
import com.galsario.braravik.task.src.FetchXAuthResultTask;
import com.galsario.braravik.task.src.FetchXAuthTask;
import com.galsario.remote.AccountItem;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.braravik.BraravikCommandCenter;
import com.galsario.remote.braravik.BraravikCommandHandler;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupApi;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupRepository;
import com.galsario.remote.lookup.LookupRequest;
import com.galsario.remote.lookup.LookupServer;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.service.DefaultBraravikCommandHandler;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.utils.thread.ThreadHelper;

import java.security.cert.X509Certificate;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util.UrlUtils;

public class LoginAgent implements LoginController {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Login");

    private final BraravikProvider contextProvider;

    private final LookupEnvironment lookupManager;

    /**
     * verify accepts a new attempt only while the state is UNINIT or COMPLETED; handleResult,
     * login, logout and refresh move it between the other states.
     */
    private LoginState state = LoginState.UNINIT;
    /**
     * Set by verify and nulled by clearState, so results reported after a clear reach no listener.
     */
    private LoginStateListener callback;
    private LoginArgument loginArgument;
    private BraravikClient braravikApi;
    /**
     * Holds only the most recently submitted task, because each runTask call overwrites it; start
     * and refresh cancel just that one.
     */
    private Future loginFuture;
    /**
     * Set by start; the tasks check it before reporting or chaining the next step, and
     * handleResult drops results while it is set unless their code is -1.
     */
    private boolean canceled;
    /**
     * Set by refresh so that results of the interrupted sign-in are muted in handleResult; login
     * clears it before resubmitting.
     */
    private boolean is2svLogin;

    /**
     * Filled when sign-in returns 33. While it is set, handleResult keeps non-zero codes other
     * than -1 in WAIT_2SV, and login and refresh refuse to run without it.
     */
    private String twoSvMethod;
    /**
     * Taken from the FetchXAuthTask response in LoginTask, then used by XAuthResultTask, logout
     * and stop.
     */
    private String xSessionId;

    /**
     * A single listener instance is reused for every check; its changed flag is reset at the start
     * of each checkInfraGenChanged call.
     */
    private final InfraGenListener infraGenListener = new InfraGenListener();

    /**
     * One-shot value: the next LoginTask uses it instead of the generation parsed from the account
     * id, then sets it back to null.
     */
    private Integer overrideGen;

    public LoginAgent(BraravikProvider braravikProvider, LookupEnvironment lookupManager) {
        LOG.trace("");
        this.contextProvider = braravikProvider;
        this.lookupManager = lookupManager;
    }

    /**
     * Resets every per-attempt field. The old client's auth manager is cleared before the
     * reference to the client is dropped.
     */
    private void clearState() {
        state = LoginState.UNINIT;
        if(braravikApi!=null){
            braravikApi.getAuthManager().clear();
        }
        callback = null;
        canceled = false;
        is2svLogin = false;
        loginArgument = null;
        xSessionId = null;
        twoSvMethod = null;
        braravikApi = null;
        overrideGen = null;
    }

    /**
     * Maps a result code to the next state, then notifies the listener. For example, 101 gives
     * WAIT_SSO and 102 gives WAIT_2SV. Once twoSvMethod is set, 0 or -1 gives COMPLETED and any
     * other code stays in WAIT_2SV; without twoSvMethod every other code gives COMPLETED.
     */
    private void handleResult(LoginResult result) {
        LOG.trace("result:{}", result);

        // A code of -1 always passes; any other code passes only when the attempt is neither
        // canceled nor muted by refresh.
        if (result.code == -1 || (!canceled && !is2svLogin)) {
            if (result.code == 101) {
                state = LoginState.WAIT_SSO;
            } else if(result.code == 102){
                state = LoginState.WAIT_2SV;
            } else if (!TextUtils.isEmpty(twoSvMethod)) {
                if (result.code == 0 || result.code == -1) {
                    state = LoginState.COMPLETED;
                } else {
                    state = LoginState.WAIT_2SV;
                }
            } else {
                state = LoginState.COMPLETED;
            }

            if (callback != null) {
                callback.onResult(result);
            }

            // A completed failure resets the agent so verify can start again. This runs after the
            // callback, so the listener still receives the result before clearState nulls it.
            if (state == LoginState.COMPLETED && result.code != 0) {
                clearState();
            }
        }
    }

    /**
     * Runs the step on a thread named "Login". Any Throwable is logged and turned into the default
     * result, so the listener hears about a crashed step.
     */
    private void runTask(final Runnable runner) {
        loginFuture = ThreadHelper.submitNamed(() -> {
            try {
                runner.run();
            } catch (Throwable e) {
                LOG.error("run task error!", e);
                handleResult(LoginResult.createDefault());
            }
        }, "Login");
    }

    /**
     * The flag can only become true through isCommandSupported during removeCommands, after the
     * reset. True means handleInfraGenChanged has already scheduled a fresh LoginTask through
     * applyInfraGen.
     */
    private boolean checkInfraGenChanged() {
        infraGenListener.resetChanged();
        BraravikCommandCenter.getInstance().removeCommands(infraGenListener);
        return infraGenListener.changed;
    }

    /**
     * Builds the client from loginArgument, so it must run after verify has stored the argument
     * and before any task uses braravikApi.
     */
    private void initBraravikClient() {

        final BraravikClient.Builder apiBuilder = BraravikClient
                .newBuilder(contextProvider.get())
                .setDebugMode(loginArgument.getOptions().isClearPassword());

        AccountItem accountItem = loginArgument.getAccount();

        String url = accountItem == null ? null : accountItem.serverAddress;
        // A missing or malformed server address is only logged, and the builder keeps whatever URL
        // it had.
        try {
            apiBuilder.setServerUrl(UrlUtils.toUrl(url));
        } catch (NullPointerException | IllegalArgumentException e) {
            LOG.warn("parse string to url error :\n", e);
        }

        String proxyUrl = accountItem == null ? null : accountItem.proxyHost;
        try {
            apiBuilder.setServerUrl(UrlUtils.toUrl(proxyUrl));
        } catch (NullPointerException | IllegalArgumentException ignore) {

        }

        // The account id and serverHost are passed as the credentials; XAuthResultTask later
        // replaces serverHost with the SSO token.
        apiBuilder.setAuthCredentials(accountItem == null ? null : accountItem.accountId, accountItem == null ? null : accountItem.serverHost);
        apiBuilder.setSdkVersion(accountItem.getProfileId(), accountItem.getPort(), accountItem.getSecurePort());

        //only load key store if one is given
        final BraravikCipherBean keyStore = loginArgument.keyStore;
        if (keyStore != null) {
            apiBuilder.setKey(keyStore);
        }

        // Enterprise accounts also pass their server address as the server name.
        if (accountItem.enterprise) {
            apiBuilder.setServerName(accountItem.serverAddress);
        }

        braravikApi = apiBuilder.build();
        // The SSO-login flag mirrors preferSecondary, the same field LoginTask uses to choose the
        // SSO path.
        braravikApi.getAuthManager().setSsoLogin(accountItem.preferSecondary);
        braravikApi.getCommandDispatcher().addListener(BraravikCommandHandler.getInstance());
    }

    /**
     * Restarts the lookup and sign-in with the backend's generation, which LoginTask picks up
     * through overrideGen.
     */
    private void applyInfraGen(int toGen) {
        overrideGen = toGen;
        runTask(new LoginTask(loginArgument));
    }

    /**
     * Clears the current client's auth manager if one exists; unlike clearState, it leaves the
     * agent's fields unchanged.
     */
    private void cancelRequests() {
        if (braravikApi != null) {
            braravikApi.getAuthManager().clear();
        }
    }

    // API
    @Override
    public void start() {
        // Cancels an attempt that is still running: any state other than UNINIT or COMPLETED.
        // Because canceled is set first, handleResult forwards the empty result only if its code
        // is -1, and clearState then resets everything.
        LOG.trace("");
        if (state != LoginState.UNINIT &&
                state != LoginState.COMPLETED && !canceled) {
            canceled = true;
            if (loginFuture != null) {
                loginFuture.cancel(true);
            }
            handleResult(LoginResult.createEmpty());
            clearState();
        } else {
            LOG.warn("Reset task is not start or already complete!");
        }
    }

    /**
     * Acts only for SSO accounts that already hold a session id and a client. It starts an
     * AccountTask with the session id on a client built from the current one.
     */
    @Override
    public void stop() {
        final String TAG_M = "revokeXAuth";
        if (loginArgument == null) {
            LOG.warn("{} skip, Login argument should not empty", TAG_M);
            return;
        }

        final AccountItem accountItem = loginArgument.getAccount();
        if (!accountItem.preferSecondary) {
            return;
        }

        if (xSessionId == null || braravikApi == null) {
            return;
        }
        LOG.info(TAG_M);
        final BraravikClient client = BraravikClient.newBuilder(braravikApi).build();
        new AccountTask.AccountBuilder(client, accountItem.accountId, xSessionId)
                .build()
                .start();
    }

    /**
     * Starts a new attempt when the agent is idle or finished; in any other state the call is only
     * logged. clearState must run before the new callback and argument are stored, because it
     * nulls both.
     */
    @Override
    public void verify(LoginArgument argument, LoginStateListener callback) {
        LOG.trace("");
        if (state == LoginState.UNINIT ||
                state == LoginState.COMPLETED) {
            if (argument == null) {
                throw new IllegalArgumentException("login argument should not is null");
            }
            clearState();
            state = LoginState.STARTED;
            this.callback = callback;
            this.loginArgument = argument;
            initBraravikClient();

            runTask(new LoginTask(argument));
        } else {
            LOG.trace("{}", state);
            LOG.warn("Login Task has already started!");
        }
    }

    /**
     * Resumes a sign-in paused for 2SV. The code is stored through the options' setAccount and the
     * trust choice through rememberPassword. autoSignIn makes SigninTask add the security check
     * built from them.
     */
    @Override
    public void login(String two_svCode, boolean trustThis) {
        LOG.trace("");

        if (state != LoginState.WAIT_2SV) {
            LOG.warn("Agent is not in 2sv state!");
            return;
        }

        if(loginArgument == null || TextUtils.isEmpty(twoSvMethod)) {
            LOG.warn("Login argument or 2SVMethod should not empty");
            return;
        }

        is2svLogin = false;
        state = LoginState.STARTED;
        loginArgument.getOptions().setAutoSignIn(true);
        loginArgument.getOptions().setRememberPassword(trustThis);
        loginArgument.getOptions().setAccount(two_svCode);
        runTask(new SigninTask());
    }

    /**
     * Resumes an SSO login that is waiting in WAIT_SSO and holds a session id, by fetching the SSO
     * result on a new task.
     */
    @Override
    public void logout() {
        LOG.trace("");
        if(state != LoginState.WAIT_SSO) {
            LOG.warn("Agent is not in sso state!");
            return;
        }

        if(TextUtils.isEmpty(xSessionId)){
            LOG.warn("sessionId should not empty!");
            return;
        }

        state = LoginState.STARTED;
        runTask(new XAuthResultTask());
    }

    /**
     * Applies only while a 2SV sign-in is running. It interrupts that task, mutes its late results
     * through is2svLogin, and returns to WAIT_2SV so login can be called again.
     */
    @Override
    public void refresh() {
        LOG.trace("");
        if (state != LoginState.STARTED || TextUtils.isEmpty(twoSvMethod)) {
            LOG.warn("current state is not 2sv login.");
            return;
        }

        if (loginFuture != null) {
            loginFuture.cancel(true);
        }

        is2svLogin = true;
        state = LoginState.WAIT_2SV;
    }

    /**
     * First step of an attempt. The options are captured when the task is built, while the account
     * is read from loginArgument when the task runs.
     */
    private class LoginTask implements Runnable {
        private final LoginOption options;

        public LoginTask(LoginArgument argument) {
            options = argument.getOptions();
        }

        @Override
        public void run() {
            final AccountItem accountItem = loginArgument.getAccount();

            // With global lookup on, the servers come from a lookup keyed by the account id and
            // infrastructure generation before any sign-in.
            if (options.isGlobalLookup()) {
                int gen = lookupManager.parseStatusCode(accountItem.accountId);

                if (overrideGen != null) {
                    gen = overrideGen;
                    overrideGen = null;
                }

                final ServerAddressFactory.Config httpConfig = lookupManager.getHttpConfigBuilder();
                // The same generation goes into both the server config and the request, so the
                // servers and the request agree.
                httpConfig.setInfraGen(gen);

                final LookupManager manager = new LookupManager(
                        lookupManager.getRepository(),
                        new ServerAddressFactory(httpConfig).getServers()
                );

                final LookupRequest request = new LookupRequest.LookupRequestBuilder()
                        .setAccount(accountItem.accountId)
                        .setInfraGen(gen)
                        .setVersion("signin")
                        .setClientVersion(options.getLookupVersion())
                        .setSpecialMode(httpConfig.specialMode)
                        .setRegionCode(loginArgument.getAuthToken()).build();

                final LookupApi.LookupResult lookupResult =
                        LookupRepository.getInstance().resolve(manager, request);

                // A failed lookup stops the login. A missing result is reported as the default
                // result.
                if (lookupResult == null || lookupResult.resultCode != 1) {
                    LOG.warn("lookup data:{}", lookupResult);
                    if (lookupResult != null) {
                        // Failed lookup, report the result.
                        handleResult(LoginResult.createFromLookup(
                                lookupResult.resultCode,
                                lookupResult.errorInfo,
                                loginArgument
                        ));
                    } else {
                        handleResult(LoginResult.createDefault());
                    }
                    return;
                }

                final FqdnBean fqdnBean = (FqdnBean) lookupResult.data;
                // A successful lookup updates the account and the client with the resolved
                // FqdnBean and records it on the argument for later use.
                FqdnBean.apply(fqdnBean, accountItem, braravikApi);
                loginArgument.setFqdn(fqdnBean);
            }

            if(!canceled) {
                // The plain path hands off to SigninTask on another runTask thread, replacing
                // loginFuture. The SSO path fetches a session synchronously on this thread.
                if(!accountItem.preferSecondary) {
                    runTask(new SigninTask());
                } else {
                    final SyncTaskWaiter syncTaskWaiter = new SyncTaskWaiter(
                            new FetchXAuthTask.Builder(braravikApi, accountItem.accountId)
                                    .build());

                    int resultCode = 0;
                    try {
                        // If the wait is interrupted, resultCode stays 0, so the else branch
                        // reports the failure from the task's state.
                        resultCode = syncTaskWaiter.await();
                    } catch (InterruptedException e) {
                        LOG.warn("task is interrupted!", e);
                        Thread.currentThread().interrupt();
                    }


                    // Code 2 is treated as success here: the session id is kept for logout and
                    // stop, and the redirect URL is reported to the listener.
                    if(resultCode==2){
                        BraravikXAuthJson body = (BraravikXAuthJson) (syncTaskWaiter.getTask().getLastResponse().getData());
                        xSessionId = body.getxSessionId();
                        String redirectUrl = body.getxUrl();
                        if(!canceled) {
                            handleResult(LoginResult.createWithAccount(redirectUrl, loginArgument));
                        }
                    } else {
                        final TaskResult taskResult = syncTaskWaiter.getTask().getState();
                        final X509Certificate[] x509Certificates =
                                syncTaskWaiter.getTask().getCertificates();

                        handleResult(LoginResult.createWithCertificate(
                                resultCode, taskResult, x509Certificates, loginArgument));
                    }
                }
            }
        }
    }

    //sso
    private class XAuthResultTask implements Runnable {

        @Override
        public void run() {
            final AccountItem accountItem = loginArgument.getAccount();
            final SyncTaskWaiter syncTaskWaiter = new SyncTaskWaiter(
                    new FetchXAuthResultTask.Builder(braravikApi, accountItem.accountId, xSessionId)
                            .build());

            int resultCode = 0;
            try {
                resultCode = syncTaskWaiter.await();
            } catch (InterruptedException e) {
                LOG.warn("task is interrupted!", e);
                Thread.currentThread().interrupt();
            }

            if(!canceled) {
                // The returned token becomes the account's serverHost and the client's
                // credentials, so the following SigninTask signs in with it.
                if(resultCode == 2){
                    BraravikXAuthResultJson body = (BraravikXAuthResultJson) (syncTaskWaiter.getTask().getLastResponse().getData());
                    accountItem.serverHost=body.getxToken();
                    braravikApi.getAuthManager().setCredentials(accountItem.accountId, accountItem.serverHost);
                    if(!canceled) {
                        runTask(new SigninTask());
                    }
                } else {
                    final TaskResult taskResult = syncTaskWaiter.getTask().getState();
                    final X509Certificate[] x509Certificates =
                            syncTaskWaiter.getTask().getCertificates();

                    handleResult(LoginResult.createWithCertificate(
                            resultCode, taskResult, x509Certificates, loginArgument));
                }
            }
        }
    }

    /**
     * RMM servers use PolicyTask. Other servers use LoginTask, which adds 2SV handling.
     */
    private class SigninTask implements Runnable {

        @Override
        public void run() {
            final AccountItem accountItem = loginArgument.getAccount();

            final RequestTask task;
            final BraravikContext braravikContext = BraravikContext.initialize(null);
            final boolean isRmm = braravikContext.isRmmServer();
            final BraravikPolicySRCJson policy = PolicyManager.getInstance().createDefaultPolicyJson(
                    braravikApi.getDeviceUuid(), loginArgument.getDeviceName()
            );
            final int authTypeL = lookupManager.parseStatusCode(accountItem.accountId);

            if (isRmm) {
                boolean isEnterprise = accountItem.enterprise;
                task = new PolicyTask.PolicyTaskBuilder(braravikApi, loginArgument.getAppKey())
                        .withPolicyRequest(policy)
                        .withAccount(isEnterprise ? braravikApi.getApiUrl().getHost() : null)
                        .withAccountType(isEnterprise ? Integer.valueOf(braravikApi.getPort()) : null)
                        .withAuthType(authTypeL)
                        .build();
            } else {
                // The agent passes loginArgument's userAgent to withPassword. A first pass runs as
                // one step; after login sets autoSignIn, the security check is added instead.
                boolean saveAccount = loginArgument.getOptions().isSaveAccount();
                boolean autoSignIn = loginArgument.getOptions().isAutoSignIn();
                boolean isEnterprise = accountItem.enterprise;

                com.galsario.braravik.task.LoginTask.LoginTaskBuilder builder =
                        new com.galsario.braravik.task.LoginTask.LoginTaskBuilder(braravikApi, saveAccount)
                                .withAuthType(authTypeL)
                                .withPolicyRequest(policy)
                                .withAccount(isEnterprise ? braravikApi.getApiUrl().getHost() : null)
                                .withAccountType(isEnterprise ? Integer.valueOf(braravikApi.getPort()) : null)
                                .withPassword(loginArgument.getUserAgent())
                                .withOneStep(!autoSignIn);

                if (autoSignIn) {
                    builder.withSecurityCheck(
                            twoSvMethod,
                            loginArgument.getOptions().getAccount(),
                            loginArgument.getOptions().isRememberPassword()
                    );
                }
                task = builder.build();
            }
            // The task is built even when canceled is set, but it is only awaited and reported
            // when the attempt is still live.
            final SyncTaskWaiter syncTaskWaiter = new SyncTaskWaiter(task);

            if (!canceled) {
                int result = 0;

                try {
                    result = syncTaskWaiter.await();
                } catch (InterruptedException e) {
                    LOG.warn("task is interrupted!", e);
                    Thread.currentThread().interrupt();
                }

                // Code 33 asks for 2SV: the method is stored so handleResult keeps the agent in
                // WAIT_2SV, and the token message goes to the listener.
                if (result == 33) {
                    final com.galsario.braravik.task.LoginTask loginTask = (com.galsario.braravik.task.LoginTask) syncTaskWaiter.getTask();
                    twoSvMethod = loginTask.getMethod();
                    handleResult(LoginResult.createWithToken(loginTask.getMessage(), loginArgument));
                } else if (result != 2) {
                    final TaskResult taskResult = syncTaskWaiter.getTask().getState();
                    final X509Certificate[] x509Certificates =
                            syncTaskWaiter.getTask().getCertificates();

                    // Code 36 also carries the rest-password command from the last response into
                    // the result.
                    if (result == 36) {
                        handleResult(LoginResult.createWithRestPassword(
                                result, taskResult, x509Certificates, loginArgument,
                                syncTaskWaiter.getTask().getLastResponse().getCommands().getRestPassword()));
                    } else {
                        handleResult(LoginResult.createWithCertificate(
                                result, taskResult, x509Certificates, loginArgument));
                    }
                } else {
                    // If the backend reported a newer infrastructure generation, a fresh LoginTask
                    // is already scheduled, so this attempt stops without reporting.
                    if (checkInfraGenChanged()) {
                        return;
                    }
                    if (isRmm) {
                        final PolicyTask policyTask = (PolicyTask) syncTaskWaiter.getTask();
                        final BraravikPolicySRCJson policyRes = policyTask.getPolicy();
                        final BraravikFeaturesJson featuresRes = policyTask.getFeatures();

                        handleResult(LoginResult.createFromFeatures(
                                braravikApi, loginArgument, featuresRes, policyRes
                        ));
                    } else {
                        final com.galsario.braravik.task.LoginTask loginTask = (com.galsario.braravik.task.LoginTask) syncTaskWaiter.getTask();
                        final BraravikVerifyJson verify = loginTask.getVerifyJson();
                        final BraravikPolicySRCJson policyResp = loginTask.getPolicy();
                        final BraravikNotificationJson notificationRes = loginTask.getNotification();
                        final BraravikFeaturesJson featuresRes = loginTask.getFeatures();

                        // The password variant is chosen only when the login task returned a
                        // rest-password object whose isValid is true.
                        if(loginTask.getRestPassword() != null && loginTask.getRestPassword().isValid()){
                            handleResult(LoginResult.createFromVerifyWithPassword(
                                    braravikApi, loginArgument, verify,
                                    policyResp, notificationRes,
                                    featuresRes,loginTask.getRestPassword()));

                        } else {
                            handleResult(LoginResult.createFromVerify(
                                    braravikApi, loginArgument, verify,
                                    policyResp, notificationRes,
                                    featuresRes));
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives generation info through isCommandSupported and either restarts the login on a newer
     * generation or records the backend's generation in the saved lookup server.
     */
    private final class InfraGenListener extends DefaultBraravikCommandHandler {

        private boolean changed = false;

        private boolean handleInfraGenChanged(int infraGen) {
            final AccountItem accountItem = loginArgument.getAccount();
            final int currentGen = lookupManager.parseStatusCode(accountItem.accountId);
            // compareGen returns whether to switch and which generation to use; both values are
            // logged in hex.
            final Pair<Boolean, Integer> compareVersionPair = ServerAddressFactory.compareGen(
                    currentGen, infraGen);

            if (compareVersionPair.first) {
                LOG.info("LoginAgent handleInfraGenChanged, from 0x{} to 0x{}",
                        Integer.toHexString(currentGen),
                        Integer.toHexString(infraGen));
                applyInfraGen(compareVersionPair.second);
                return true;
            } else {
                LOG.debug("LoginAgent handleInfraGenChanged skip, current: 0x{}, backend: 0x{}",
                        Integer.toHexString(currentGen),
                        Integer.toHexString(infraGen));
            }
            // Without a switch, a different generation is still saved on the stored lookup server,
            // if one exists, so later lookups use it.
            if (currentGen != compareVersionPair.second) {
                final LookupPersist persister = lookupManager.getRepository();
                final LookupServer server = persister.loadServer(accountItem.accountId);
                if (server != null) {
                    final LookupServer newServer = LookupServer
                            .edit(server)
                            .setInfraGen(compareVersionPair.second)
                            .build();
                    persister.saveServer(newServer);
                }
            }

            return false;
        }

        @Override
        public boolean isCommandAllowed(int infraGen) {
            return true;
        }

        @Override
        public boolean isCommandSupported(int infraGen) {
            // The check's outcome is stored in changed for checkInfraGenChanged; the method itself
            // returns true every time.
            final boolean rc = handleInfraGenChanged(infraGen);
            changed = rc;
            return true;
        }

        public void resetChanged() {
            changed = false;
        }
    }
}
