/*
 * Refreshes or re-verifies an account's tokens and reports the outcome only through a
 * TokenRefreshListener. The step field, set through the builder, picks the first request.
 * STATE_IDLE sends a refresh-token request handled as step 1, STATE_RUNNING sends a user-verify
 * request carrying the refresh token handled as step 2, and other values send nothing. A refresh
 * answered with TOKEN_INVALID falls back to that verify request unless the product endpoint equals
 * the literal "SRS". mapResultCode overrides the base mapping from HTTP status and result to a
 * code number.
 */
package com.galsario.braravik.task;

import androidx.annotation.NonNull;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.RefreshTokenApi;
import com.galsario.braravik.api.VerifyUserApi;
import com.galsario.braravik.json.BraravikRefreshToken;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.response.BraravikResponse;

import java.net.HttpURLConnection;

public class TokenRefreshTask extends RequestTask {
    private static final int STATE_DONE = 2;
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;

    private String account;
    /**
     * Set true by the builder constructor and passed as the flag to VerifyUserApi.Builder.
     */
    private boolean requireAuth;
    private TokenRefreshListener listener;
    /**
     * Defaults to STATE_IDLE (0). This field is shadowed by the step parameter of onResult, and
     * every listener call receives this field unchanged, not the onResult step.
     */
    private int step = 0;

    /**
     * All callbacks are made from onResult and receive the task's step field as their first
     * argument.
     */
    public interface TokenRefreshListener {
        void onError(final int step, String error, final int code);

        void onCancel(final int step);

        void onVerified(final int step, BraravikVerifyJson braravikVerifyJson);

        void onComplete(final int step);
        void onTokenRefreshed(final int step, BraravikRefreshToken braravikRefreshToken);
    }

    private TokenRefreshTask(BraravikClient client) {
        super(client);
    }

    static TokenRefreshListener getListener(TokenRefreshTask task) {
        return task.listener;
    }

    static void setStep(TokenRefreshTask task, int step) {
        task.step = step;
    }

    static void setRequireAuth(TokenRefreshTask task, boolean auth) {
        task.requireAuth = auth;
    }

    static void setListener(TokenRefreshTask task, TokenRefreshListener listener) {
        task.listener = listener;
    }

    static void setAccount(TokenRefreshTask task, String account) {
        task.account = account;
    }

    public static class TokenRefreshTaskBuilder {
        TokenRefreshTask task;

        /**
         * Stores the account and turns requireAuth on; the listener must still be given through
         * withListener before build.
         */
        public TokenRefreshTaskBuilder(BraravikClient client, @NonNull String account) {
            task = new TokenRefreshTask(client);
            setAccount(task, account);
            setRequireAuth(task, true);
        }

        public TokenRefreshTaskBuilder withStep(int step) {
            setStep(task, step);
            return this;
        }

        public TokenRefreshTask build() {
            // Refusing a missing listener here lets onResult call listener without null checks.
            if (getListener(task) == null) {
                throw new IllegalArgumentException("listener is null");
            }
            return task;
        }

        public TokenRefreshTaskBuilder withListener(TokenRefreshListener listener) {
            setListener(task, listener);
            return this;
        }
    }

    @Override
    protected boolean onResult(final int step, final BraravikApi api, final int code, final BraravikResponse response) {
        switch (step) {
            case 0:
                // Both checks read the field this.step, not the parameter, so at most one request
                // is sent; a field value other than 0 or 1 sends none.
                if (this.step == STATE_IDLE) {
                    submitRequest(1,
                            new RefreshTokenApi.Builder(getContext(), account)
                                    .build());
                }
                if (this.step == STATE_RUNNING) {
                    submitRequest(2,
                            new VerifyUserApi.Builder(getContext(),requireAuth)
                                    .addRefreshToken(account)
                                    .build());
                }
                break;
            case 1: {
                // A code other than 2 is reported through onComplete, not onError; with code 2,
                // results not listed here notify nothing.
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            listener.onTokenRefreshed(this.step, (BraravikRefreshToken) response.getData());
                            break;
                        // For the "SRS" endpoint, onError receives the first server message, or
                        // null when there is none, together with the result. Any other endpoint
                        // retries as a verify request at step 2 instead of reporting.
                        case ResponseCodes.TOKEN_INVALID:
                            if (getContext().getProductEndpoint().equals("SRS")) {
                                String message = null;
                                if (response.getMessages() != null && response.getMessages().size() > 0) {
                                    message = response.getMessages().get(0);
                                }
                                listener.onError(this.step, message, response.getResult());
                            } else {
                                submitRequest(2,
                                        new VerifyUserApi.Builder(getContext(), requireAuth)
                                                .addRefreshToken(account)
                                                .build());
                            }
                            break;
                    }
                } else {
                    listener.onComplete(this.step);
                }
                break;
            }
            case 2: {
                // SUCCESS reports onVerified with the verify data, the listed failures report
                // onError with the first message or null, other results notify nothing, and any
                // code other than 2 reports onCancel.
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            listener.onVerified(this.step, (BraravikVerifyJson) response.getData());
                            break;
                        case 40402:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                        case ResponseCodes.TWO_STEP_VERIFICATION:
                            String message = null;
                            if (response.getMessages() != null && response.getMessages().size() > 0) {
                                message = response.getMessages().get(0);
                            }
                            listener.onError(this.step, message, response.getResult());
                            break;
                        default:
                            break;
                    }
                } else {
                    listener.onCancel(this.step);
                }
                break;
            }
            default:
                break;
        }
        return super.onResult(step, api, code, response);
    }

    /**
     * For HTTP 200, SUCCESS maps to 2, the four account results map to 3, and any other result
     * maps to 8. HTTP 407 gives 6, 408 gives 7, 500 or 503 give 9, and every other status gives 8.
     * So HTTP 200 with TOKEN_INVALID maps to 8, not 2.
     */
    @Override
    protected int mapResultCode(int httpCode, int result) {
        if (httpCode == HttpURLConnection.HTTP_OK) {
            switch (result) {
                case ResponseCodes.SUCCESS:
                    return 2;

                case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                case ResponseCodes.ACCOUNT_FORBIDDEN:
                case ResponseCodes.ACCOUNT_NOT_FOUND:
                case ResponseCodes.ACCOUNT_CONFLICT:
                    return 3;

                default:
                    return 8;
            }
        } else if (httpCode == HttpURLConnection.HTTP_PROXY_AUTH) {
            return 6;
        } else if (httpCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            return 7;
        } else if (httpCode == HttpURLConnection.HTTP_INTERNAL_ERROR || httpCode == HttpURLConnection.HTTP_UNAVAILABLE) {
            return 9;
        } else {
            return 8;
        }
    }
}
