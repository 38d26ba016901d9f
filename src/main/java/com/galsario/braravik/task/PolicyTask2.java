/*
 * Pushes the policy held by a PolicyManager to the server and reconciles it with the reply. Step 1
 * sends the policy and applies the server's policy through the manager. From that apply result it
 * either creates a token (step 2), removes the current token (step 3), or resends the policy when
 * it changed. Steps 2 and 3 read the apply result that step 1 keeps in policyCheck, so they rely
 * on step 1 having succeeded first. After a token step succeeds, a changed policy sends step 1
 * again, so the exchange repeats for as long as applying reports a change.
 */
package com.galsario.braravik.task;

import com.google.gson.JsonElement;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.NewTokenApi;
import com.galsario.braravik.api.RemoveTokenApi;
import com.galsario.braravik.api.srs.PolicyUpdateRequest;
import com.galsario.braravik.json.BraravikPolicysJson;
import com.galsario.braravik.json.BraravikServiceTokenJson;
import com.galsario.braravik.json.BraravikServiceTokensJson;
import com.galsario.braravik.response.BraravikResponse;

import app.util.UrlUtils;
import braravik.policy.PolicyManager;

public class PolicyTask2 extends RequestTask {

    /**
     * STEP_SERVICE_TOKENS equals the literal 2 used when submitting the token-creation request, so
     * that reply is handled in the STEP_SERVICE_TOKENS case.
     */
    private static final int STEP_SERVICE_TOKENS = 2;
    private static final int STEP_SERVICE_TOKEN = 3;

    private PolicyManager policySource;
    private BraravikServiceTokensJson tokens;
    private BraravikServiceTokenJson token;
    /**
     * Only step 1 sets this, after a successful apply, and steps 2 and 3 dereference it.
     */
    private PolicyManager.ApplyResult policyCheck;

    public PolicyTask2(BraravikClient ctx) {
        super(ctx);
    }

    static PolicyManager getPolicySource(PolicyTask2 task) {
        return task.policySource;
    }
    static void setPolicySource(PolicyTask2 task, PolicyManager policy) {
        task.policySource = policy;
    }

    static void setToken(PolicyTask2 task, BraravikServiceTokenJson token) {
        task.token = token;
    }

    public static class Builder {
        private PolicyTask2 task;

        public Builder(BraravikClient ctx) {
            task = new PolicyTask2(ctx);
        }

        public PolicyTask2 build() {
            return task;
        }

        /**
         * Setting the source clears the read-only flag on the policy JSON, so a fresh task does
         * not skip applying in step 1; the policy argument must not be null.
         */
        public Builder setPolicySource(PolicyManager policy) {
            PolicyTask2.setPolicySource(task, policy);
            getPolicySource(task).getPolicyJson().setReadonly(Boolean.FALSE);
            return this;
        }

        public Builder setToken(BraravikServiceTokenJson token) {
            PolicyTask2.setToken(task, token);
            return this;
        }
    }

    /**
     * This reads through to the policy source, so setPolicySource must have been called first.
     */
    public BraravikPolicysJson getPolicys() {
        return policySource.getPolicyJson();
    }

    public BraravikServiceTokensJson getTokens() {
        return tokens;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new PolicyUpdateRequest(getContext(), policySource.getPolicyJson()));
                break;
            case 1:
                if (code != 2) break;
                switch (response.getResult()) {
                    case ResponseCodes.SUCCESS:
                        // A policy marked read-only ends step 1 here: nothing is applied and no
                        // follow-up request is sent.
                        if (policySource.getPolicyJson().getReadonly()) break;
                        policyCheck = policySource.applyServerPolicy((BraravikPolicysJson) response.getData());
                        // Token creation wins when sharing is enabled and a token exists. Removal
                        // is tried only otherwise and needs a non-empty token string. A plain
                        // policy change resends step 1 only when neither token request was sent.
                        if (policyCheck.getSharingEnabled() & token != null) {
                            submitRequest(2, new NewTokenApi.Builder(getContext())
                                    .setCategory(token.getCategory())
                                    .setMode(token.getMode())
                                    .setKind(token.getKind())
                                    .setStatus(token.getStatusToInt())
                                    .setToken(token.getToken())
                                    .build());
                        } else {
                            if (policyCheck.getSharingStopped() && token != null && !UrlUtils.isEmpty(token.getToken())) {
                                submitRequest(STEP_SERVICE_TOKEN, new RemoveTokenApi(getContext(), token.getToken()));
                            } else if (policyCheck.getChanged()) {
                                submitRequest(1, new PolicyUpdateRequest(getContext(), policySource.getPolicyJson()));
                            }
                        }
                        break;
                    case ResponseCodes.EXPECTATION_FAILED:
                    case ResponseCodes.UNPROCESSABLE_ENTITY:
                    case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                    case ResponseCodes.ACCOUNT_FORBIDDEN:
                    case ResponseCodes.ACCOUNT_NOT_FOUND:
                    case ResponseCodes.DEVICE_NOT_FOUND:
                        // These results call sleep(2000L) and submit no further request.
                        sleep(2000L);
                        break;
                    default:
                        break;
                }
                break;
            case STEP_SERVICE_TOKENS:
                if (code != 2) break;
                switch (response.getResult()) {
                    case ResponseCodes.SUCCESS:
                        JsonElement element = (JsonElement) response.getData();
                        // The parsed tokens replace any earlier value and are what getTokens
                        // returns; it stays null until this runs.
                        tokens = GsonHolder.getGson().fromJson(element, BraravikServiceTokensJson.class);
                        if (policyCheck.getChanged()) {
                            submitRequest(1, new PolicyUpdateRequest(getContext(), policySource.getPolicyJson()));
                        }
                        break;
                    case 40402:
                    case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                    case ResponseCodes.EXPECTATION_FAILED:
                    case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                    case ResponseCodes.ACCOUNT_FORBIDDEN:
                    case ResponseCodes.ACCOUNT_NOT_FOUND:
                        sleep(2000L);
                        break;
                    default:
                        break;
                }
                break;
            case STEP_SERVICE_TOKEN:
                if (code != 2) break;
                switch (response.getResult()) {
                    case ResponseCodes.SUCCESS:
                        // Once the token is cleared, a later pass through step 1 cannot create or
                        // remove it again, because both branches need a non-null token.
                        token = null;
                        if (policyCheck.getChanged()) {
                            submitRequest(1, new PolicyUpdateRequest(getContext(), policySource.getPolicyJson()));
                        }
                        break;
                    case 40402:
                    case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                    case ResponseCodes.EXPECTATION_FAILED:
                    case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                    case ResponseCodes.ACCOUNT_FORBIDDEN:
                    case ResponseCodes.ACCOUNT_NOT_FOUND:
                        sleep(2000L);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return super.onResult(step, request, code, response);
    }
}
