/*
 * Verifies the user and then fetches features and, optionally, a policy, as a chain of server
 * requests keyed by step number. Step 0 sends a user-verify request. Its success stores the user,
 * installs any token provider, and sends an init-source request carrying userName, the account key
 * and authType. Init-source success leads to the feature list, and feature success leads to the
 * policy request only when one was supplied. Listed failure results call sleep(2000) and submit
 * nothing further, and every step ends with super.onResult.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.VerifyUserApi;
import com.galsario.braravik.api.src.FeatureListRequest;
import com.galsario.braravik.api.src.InitSourceRequest;
import com.galsario.braravik.api.src.PolicySrcRequest;
import com.galsario.braravik.auth.AuthTokenRefresher;
import com.galsario.braravik.auth.TokenAuth;
import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.json.BraravikPolicySRCJson;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.response.BraravikResponse;
import app.util.UrlUtils;

public class PolicyTask extends RequestTask {
    public static final int STATE_PROCESS = 30;
    public static final int STATE_VERIFY = 31;
    public static final int STATE_FEATURES = 32;

    private BraravikVerifyJson.BraravikUserJson user;
    /**
     * Set by the builder constructor and sent to the init-source request through setRmmCode.
     */
    private String userName;
    private Integer authType;
    /**
     * Set true by the builder constructor, and passed as the flag to VerifyUserApi.Builder in step
     * 0.
     */
    private boolean oneStep;
    private String account;
    private Integer accountType;
    private BraravikPolicySRCJson policyRequest;
    private BraravikPolicySRCJson policy;
    private BraravikFeaturesJson features;

    /**
     * Step numbers tag requests; the run order is verify (2), config (1), features (3), then
     * policy (4).
     */
    private static final int STEP_CONFIG = 1;
    private static final int STEP_VERIFY = 2;
    private static final int STEP_FEATURES = 3;
    private static final int STEP_POLICY = 4;

    public BraravikFeaturesJson getFeatures() {
        return features;
    }

    public BraravikPolicySRCJson getPolicy() {
        return policy;
    }

    public BraravikVerifyJson.BraravikUserJson getUser() {
        return user;
    }

    /**
     * Private, so tasks are created through PolicyTaskBuilder.
     */
    private PolicyTask(BraravikClient client) {
        super(client);
    }

    /**
     * These static package-level setters store values without checks and are called by
     * PolicyTaskBuilder.
     */
    static void setAuthType(PolicyTask task, Integer type) {
        task.authType = type;
    }

    static void setOneStep(PolicyTask task, boolean oneStep) {
        task.oneStep = oneStep;
    }

    static void setPolicyRequest(PolicyTask task, BraravikPolicySRCJson request) {
        task.policyRequest = request;
    }

    static void setUserName(PolicyTask task, String userName) {
        task.userName = userName;
    }

    static void setAccount(PolicyTask task, String account) {
        task.account = account;
    }

    static void setAccountType(PolicyTask task, Integer type) {
        task.accountType = type;
    }

    /**
     * Returns null for an empty account, account alone for a null type, and otherwise account, a
     * colon and the type; for example, "acct" with type 5 gives "acct:5".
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
     * Each case handles the answer to the request tagged with its step and always ends in
     * super.onResult with the same arguments. Config, verify, features and policy read the result
     * only when code is 2; any other code takes no action here, and there is no crisis detour.
     */
    @Override
    protected boolean onResult(final int step, final BraravikApi api, final int code, final BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(STEP_VERIFY,
                        new VerifyUserApi.Builder(getContext(), oneStep)
                                .build());
                break;
            case STEP_CONFIG: {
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
            case STEP_VERIFY: {
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            BraravikVerifyJson verify = (BraravikVerifyJson) response.getData();
                            // user is replaced on every verify success and may be null; the chain
                            // still goes on to the init-source request.
                            user = verify.getUser();
                            if (user != null) {
                                if (!UrlUtils.isEmpty(user.getAuthToken())) {
                                    getContext().getAuthManager().setProvider(new TokenAuth(getContext(), user.getAuthToken()));
                                }
                                // When both token kinds are present, the AuthTokenRefresher is set
                                // after the TokenAuth.
                                if (user.getJWTTokens() != null) {
                                    getContext().getAuthManager().setProvider(new AuthTokenRefresher(getContext(), user.getJWTTokens().getAccessToken(), user.getJWTTokens().getAccessTokenTTL(), user.getJWTTokens().getRefreshToken(), user.getJWTTokens().getRefreshTokenTTL()));
                                }
                            }
                            // This request carries no password or verify code, only userName, the
                            // account key and authType.
                            submitRequest(STEP_CONFIG,
                                    new InitSourceRequest.Builder(getContext())
                                            .setRmmCode(userName)
                                            .setOnPremiseHost(buildAccountKey())
                                            .setInfraGenStatus(authType)
                                            .build());
                            break;
                        case ResponseCodes.EXTERNAL_AUTH_RESERVED:
                            ((BraravikVerifyJson) response.getData()).getXauth();
                            break;
                        // These results call sleep(2000) and submit nothing, so the chain stops at
                        // verify; unlisted results also take no action.
                        case 40402:
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                            sleep(2000);
                            break;
                    }
                }
                break;
            }
            // Features are stored on success, and the policy request follows only when
            // policyRequest is set.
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
                    }
                }
                break;
            }
            // Success stores the policy; the listed failures call sleep(2000).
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
     * userName is required by the constructor, and oneStep starts true. build returns the same
     * instance each time, so later with calls still change it.
     */
    public static class PolicyTaskBuilder {
        PolicyTask task;

        public PolicyTaskBuilder(BraravikClient client, String userName) {
            task = new PolicyTask(client);
            setOneStep(task, true);
            setUserName(task, userName);
        }

        public PolicyTaskBuilder withOneStep(boolean oneStep) {
            PolicyTask.setOneStep(task, oneStep);
            return this;
        }

        public PolicyTask build() {
            return task;
        }

        public PolicyTaskBuilder withAuthType(Integer type) {
            PolicyTask.setAuthType(task, type);
            return this;
        }

        public PolicyTaskBuilder withPolicyRequest(BraravikPolicySRCJson request) {
            PolicyTask.setPolicyRequest(task, request);
            return this;
        }

        public PolicyTaskBuilder withAccount(String account) {
            PolicyTask.setAccount(task, account);
            return this;
        }

        public PolicyTaskBuilder withAccountType(Integer type) {
            PolicyTask.setAccountType(task, type);
            return this;
        }
    }
}
