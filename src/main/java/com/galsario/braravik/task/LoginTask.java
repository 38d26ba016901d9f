/*
 * Runs a login as a chain of server requests, where each answer decides the next request. Step 0
 * sends a user-verify request. On success it stores the user, installs any token provider in the
 * auth manager, then sends an init-source request, then a feature list request, and then a policy
 * request only when a policy request was supplied. An HTTP 500 answer to verify detours through a
 * system-crisis request, which either records a crisis notice or resumes at the init-source
 * request. adjustResultCode maps some HTTP 200 results to the STATE_ constants, and
 * LoginTaskBuilder is the only code that creates a task.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.SystemCrisisApi;
import com.galsario.braravik.api.VerifyUserApi;
import com.galsario.braravik.api.src.FeatureListRequest;
import com.galsario.braravik.api.src.InitSourceRequest;
import com.galsario.braravik.api.src.PolicySrcRequest;
import com.galsario.braravik.auth.AuthTokenRefresher;
import com.galsario.braravik.auth.TokenAuth;
import com.galsario.braravik.executor.BaseExecutor;
import com.galsario.braravik.json.BraravikCommandJson;
import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.braravik.json.BraravikPolicySRCJson;
import com.galsario.braravik.json.BraravikRestPassword;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.xml.BraravikSystemcrisisXML;
import app.util.UrlUtils;

import java.net.HttpURLConnection;

public class LoginTask extends RequestTask {
    /**
     * Result states that adjustResultCode can return, counted up from 30: STATE_CHECK is 33,
     * STATE_VERIFY 34, STATE_CRISIS 35, STATE_RESET 36 and STATE_XAUTH 37.
     */
    public static final int STATE_SETUP = 30;
    public static final int STATE_PROCESS = STATE_SETUP + 1;
    public static final int STATE_NOTIFY = STATE_SETUP + 2;
    public static final int STATE_CHECK = STATE_SETUP + 3;
    public static final int STATE_VERIFY = STATE_SETUP + 4;
    public static final int STATE_CRISIS = STATE_SETUP + 5;
    public static final int STATE_RESET = STATE_SETUP + 6;
    public static final int STATE_XAUTH = STATE_SETUP + 7;

    /**
     * Passed as the flag to VerifyUserApi.Builder in step 0, on both the one-step and the two-step
     * path.
     */
    private boolean deviceAuth;
    private Integer authType;
    /**
     * Set true by the builder constructor; while true the verify request carries no security
     * check, so method, code and remember from withSecurityCheck are not sent.
     */
    private boolean oneStep;
    /**
     * Holds the caller's security check method until a TWO_STEP_VERIFICATION answer replaces it
     * with the server's 2SV method, which getMethod then returns.
     */
    private String method;
    /**
     * Shadowed inside onResult by its parameter also named code, so step 0 reads this field as
     * this.code.
     */
    private String code;
    private boolean remember;
    private String account;
    /**
     * When not null, buildAccountKey appends it to account after a colon.
     */
    private Integer accountType;
    /**
     * Sent to the init-source request through setPublicKey, and verifyCode below through
     * setAesKey, both in the verify success step and in the crisis step.
     */
    private String password;
    private String verifyCode;
    /**
     * When null, the chain stops after the feature step and policy stays null.
     */
    private BraravikPolicySRCJson policyRequest;
    private BraravikPolicySRCJson policy;
    private BraravikFeaturesJson features;
    private BraravikRestPassword restPassword;
    private BraravikVerifyJson.BraravikUserJson user;
    private BraravikVerifyJson verifyJson;
    /**
     * Set only by the crisis step when the crisis request came back with success status and HTTP
     * 200; getNotification reads it.
     */
    private BraravikSystemcrisisXML crisisXml;
    /**
     * First server message of a TWO_STEP_VERIFICATION answer; it stays unchanged when that answer
     * has no messages.
     */
    private String message;

    /**
     * Step numbers tag each submitted request and pick the matching case in onResult. They are not
     * in run order: verify (2) runs first, then config (1), features (4) and policy (6), with
     * crisis (5) as a detour from verify.
     */
    private static final int STEP_CONFIG = 1;
    private static final int STEP_VERIFY = 2;
    private static final int STEP_FEATURES = 4;
    private static final int STEP_PASSWORD = 3;
    private static final int STEP_CRISIS = 5;
    private static final int STEP_POLICY = 6;

    public String getMessage() {
        return message;
    }

    public BraravikFeaturesJson getFeatures() {
        return features;
    }

    public BraravikPolicySRCJson getPolicy() {
        return policy;
    }

    public BraravikRestPassword getRestPassword() {
        return restPassword;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Builds a new BraravikNotificationJson from the crisis info on every call, and returns null
     * until the crisis step has stored a notice.
     */
    public BraravikNotificationJson getNotification() {
        if (crisisXml != null) {
            return new BraravikNotificationJson(crisisXml.getInfo());
        }
        return null;
    }

    public BraravikVerifyJson.BraravikUserJson getUser() {
        return user;
    }

    public BraravikVerifyJson getVerifyJson() {
        return verifyJson;
    }

    /**
     * Private, so tasks are created through LoginTaskBuilder.
     */
    private LoginTask(BraravikClient client) {
        super(client);
    }

    /**
     * These static package-level setters write straight into the fields without checks, so null or
     * empty values are stored as given; LoginTaskBuilder calls them.
     */
    static void setVerifyCode(LoginTask task, String verifyCode) {
        task.verifyCode = verifyCode;
    }

    static void setAuthType(LoginTask task, Integer type) {
        task.authType = type;
    }

    static void setDeviceAuth(LoginTask task, boolean deviceAuth) {
        task.deviceAuth = deviceAuth;
    }

    static void setOneStep(LoginTask task, boolean oneStep) {
        task.oneStep = oneStep;
    }

    static void setPolicyRequest(LoginTask task, BraravikPolicySRCJson request) {
        task.policyRequest = request;
    }

    static void setCode(LoginTask task, String code) {
        task.code = code;
    }

    static void setMethod(LoginTask task, String method) {
        task.method = method;
    }

    static void setRemember(LoginTask task, boolean remember) {
        task.remember = remember;
    }

    static void setAccount(LoginTask task, String account) {
        task.account = account;
    }

    static void setAccountType(LoginTask task, Integer type) {
        task.accountType = type;
    }

    static void setPassword(LoginTask task, String password) {
        task.password = password;
    }

    /**
     * Builds the on-premise host value for the init-source request. It returns null when
     * UrlUtils.isEmpty reports account empty, so a type alone is never sent. It returns account
     * unchanged when accountType is null, and otherwise account, a colon and the type: account
     * "acct" with type 2 gives "acct:2".
     */
    private String buildAccountKey() {
        if (UrlUtils.isEmpty(account)) {
            return null;
        }
        if (accountType == null) {
            return account;
        } else {
            return account + ":" + accountType;
        }
    }

    /**
     * Handles the answer for a step, may submit the next request, and always ends by returning
     * super.onResult with the same arguments, so the base class sees every step, including those
     * that submitted a follow-up. The config, verify, features and policy steps read the result
     * only when code is 2; the verify step's one other branch is the HTTP 500 crisis detour.
     */
    @Override
    protected boolean onResult(final int step, final BraravikApi api, final int code, final BraravikResponse response) {
        switch (step) {
            case 0:
                // With oneStep the verify request has no security check; otherwise method,
                // this.code and remember are added to it.
                if (oneStep) {
                    submitRequest(STEP_VERIFY,
                            new VerifyUserApi.Builder(getContext(), deviceAuth)
                                    .build());
                } else {
                    submitRequest(STEP_VERIFY,
                            new VerifyUserApi.Builder(getContext(), deviceAuth)
                                    .addSecurityCheck(method, this.code, remember)
                                    .build());
                }
                break;
            case STEP_CONFIG: {
                // Config success moves on to the feature list. The listed failures call
                // sleep(2000) and submit nothing, and any other result submits nothing either, so
                // the chain stops here.
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            submitRequest(STEP_FEATURES,
                                    new FeatureListRequest(getContext()));
                            break;
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                            sleep(2000);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case STEP_VERIFY: { //驗證帳號密碼及Code
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            // The SUCCESS data is cast to BraravikVerifyJson, and a different data
                            // type would throw ClassCastException.
                            BraravikVerifyJson verify = (BraravikVerifyJson) response.getData();
                            // A valid reset command replaces restPassword. Without one, an earlier
                            // value is cleared in place and not set to null, so getRestPassword
                            // can return a cleared object.
                            if (response.getCommands() != null && response.getCommands().isResetPwdValid()) {
                                restPassword = response.getCommands().getRestPassword();
                            } else {
                                if (restPassword != null) {
                                    restPassword.clear();
                                }
                            }
                            // user is replaced on every verify success and may be null; in that
                            // case no provider is installed, but the chain still goes on to the
                            // init-source request.
                            user = verify.getUser();
                            if (user != null) {
                                if (!UrlUtils.isEmpty(user.getAuthToken())) {
                                    getContext().getAuthManager().setProvider(new TokenAuth(getContext(), user.getAuthToken()));
                                }
                                // When both an auth token and JWT tokens are present, setProvider
                                // is called twice and the AuthTokenRefresher is set last.
                                if (user.getJWTTokens() != null) {
                                    getContext().getAuthManager().setProvider(new AuthTokenRefresher(getContext(), user.getJWTTokens().getAccessToken(), user.getJWTTokens().getAccessTokenTTL(), user.getJWTTokens().getRefreshToken(), user.getJWTTokens().getRefreshTokenTTL()));
                                }
                            }
                            // verifyJson and user are stored before the init-source request is
                            // submitted, so the getters return them even if a later step fails.
                            verifyJson = verify;
                            // Carries the account key, authType, password and verifyCode; the
                            // crisis step builds the same request.
                            submitRequest(STEP_CONFIG,
                                    new InitSourceRequest.Builder(getContext())
                                            .setOnPremiseHost(buildAccountKey())
                                            .setInfraGenStatus(authType)
                                            .setPublicKey(password)
                                            .setAesKey(verifyCode)
                                            .build());
                            break;
                        case ResponseCodes.EXTERNAL_AUTH_RESERVED:
                            ((BraravikVerifyJson) response.getData()).getXauth();
                            break;
                        // These results call sleep(2000) and submit no further request, so login
                        // stops at verify.
                        case 40402:
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                            sleep(2000);
                            break;
                        // No request follows. The server's method and first message are kept for
                        // getMethod and getMessage, and other results not listed here take no
                        // action.
                        case ResponseCodes.TWO_STEP_VERIFICATION:
                            // 需要二步驟認證
                            BraravikCommandJson commands = response.getCommands();
                            if (commands != null) {
                                // If the answer has no commands, method keeps its earlier value.
                                method = commands.get2SVMethod();
                            }
                            if (response.getMessages() != null && response.getMessages().size() > 0) {
                                message = response.getMessages().get(0);
                            }
                            break;
                    }
                } else if (response.getHttpCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    submitRequest(STEP_CRISIS,
                            new SystemCrisisApi(getContext()));
                }
            }
            break;
            // Features are stored on success. The policy request follows only when one was given,
            // so without it the chain ends with policy still null.
            case STEP_FEATURES: {
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            features = (BraravikFeaturesJson) response.getData();
                            if (policyRequest != null) {
                                submitRequest(STEP_POLICY,
                                        new PolicySrcRequest.Builder(getContext(), policyRequest)
                                                .build());
                            }
                            break;
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                            sleep(2000);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case STEP_CRISIS: {
                // a crisis notice answered with HTTP 200 fails the request, otherwise go on with the init request
                if (BaseExecutor.Result.HTTP_RESULT_SUCC == response.getStatus() && response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                    crisisXml = (BraravikSystemcrisisXML) response.getData();
                    // The status is changed before super.onResult runs below, so the base class
                    // sees this step as failed even though the HTTP call returned 200.
                    response.setStatus(BaseExecutor.Result.HTTP_RESULT_FAILED);
                } else {
                    // Any other crisis answer, including a failed crisis request, is marked
                    // successful so that login continues at the init-source step.
                    response.setStatus(BaseExecutor.Result.HTTP_RESULT_SUCC);
                    submitRequest(STEP_CONFIG,
                            new InitSourceRequest.Builder(getContext())
                                    .setOnPremiseHost(buildAccountKey())
                                    .setInfraGenStatus(authType)
                                    .setPublicKey(password)
                                    .setAesKey(verifyCode)
                                    .build());
                }
                break;
            }
            // Success stores the policy, which is the last request in the chain; DEVICE_NOT_FOUND
            // is in the pause list only in this step.
            case STEP_POLICY: {
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            policy = (BraravikPolicySRCJson) response.getData();
                            break;
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                        case ResponseCodes.DEVICE_NOT_FOUND:
                            sleep(2000);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }
        return super.onResult(step, api, code, response);
    }

    /**
     * Returns state unchanged unless httpCode is 200. With 200, ACCOUNT_FORBIDDEN with a device
     * auth command, or 40401, gives STATE_CRISIS (35). EXTERNAL_AUTH_RESERVED gives STATE_VERIFY
     * (34), 41407 gives STATE_XAUTH (37), TWO_STEP_VERIFICATION gives STATE_CHECK (33), and
     * ACCOUNT_CONFLICT with a valid reset command gives STATE_RESET (36). For example, HTTP 200
     * with ACCOUNT_FORBIDDEN and no commands keeps the incoming state.
     */
    @Override
    protected int adjustResultCode(int state, int httpCode, int result, BraravikResponse response) {
        int adjustState = state;
        if (httpCode == HttpURLConnection.HTTP_OK) {
            switch (result) {
                //device auth
                case ResponseCodes.ACCOUNT_FORBIDDEN:
                    if (response.getCommands() != null && response.getCommands().isDeviceAuth()) {
                        adjustState = LoginTask.STATE_CRISIS;
                    }
                    break;
                case 40401:
                    adjustState = LoginTask.STATE_CRISIS;
                    break;
                case ResponseCodes.EXTERNAL_AUTH_RESERVED:
                    adjustState = LoginTask.STATE_VERIFY;
                    break;
                case 41407:
                    adjustState = LoginTask.STATE_XAUTH;
                    break;
                case ResponseCodes.TWO_STEP_VERIFICATION:
                    adjustState = LoginTask.STATE_CHECK;
                    break;

                //reset password
                case ResponseCodes.ACCOUNT_CONFLICT:
                    if (response.getCommands() != null && response.getCommands().isResetPwdValid()) {
                        adjustState = LoginTask.STATE_RESET;
                    }
                    break;
            }
        }
        return adjustState;
    }

    /**
     * Creates the task in its constructor and hands out that same instance from build, so with
     * calls made after build still change the built task, and build can return it more than once.
     */
    public static class LoginTaskBuilder {
        LoginTask task;

        /**
         * Sets deviceAuth and turns oneStep on, so withSecurityCheck takes effect only after
         * withOneStep(false).
         */
        public LoginTaskBuilder(BraravikClient client, boolean deviceAuth) {
            task = new LoginTask(client);
            setDeviceAuth(task, deviceAuth);
            setOneStep(task, true);
        }

        public LoginTaskBuilder withVerifyCode(String verifyCode) {
            LoginTask.setVerifyCode(task, verifyCode);
            return this;
        }

        public LoginTask build() {
            return task;
        }

        public LoginTaskBuilder withAuthType(Integer type) {
            LoginTask.setAuthType(task, type);
            return this;
        }

        public LoginTaskBuilder withOneStep(boolean oneStep) {
            LoginTask.setOneStep(task, oneStep);
            return this;
        }

        public LoginTaskBuilder withPolicyRequest(BraravikPolicySRCJson request) {
            LoginTask.setPolicyRequest(task, request);
            return this;
        }

        public LoginTaskBuilder withAccount(String account) {
            LoginTask.setAccount(task, account);
            return this;
        }

        public LoginTaskBuilder withAccountType(Integer type) {
            LoginTask.setAccountType(task, type);
            return this;
        }

        public LoginTaskBuilder withPassword(String password) {
            LoginTask.setPassword(task, password);
            return this;
        }

        /**
         * The three values are sent only on the two-step path, when oneStep is false.
         */
        public LoginTaskBuilder withSecurityCheck(String method, String code, boolean remember) {
            LoginTask.setMethod(task, method);
            LoginTask.setCode(task, code);
            LoginTask.setRemember(task, remember);
            return this;
        }
    }
}
