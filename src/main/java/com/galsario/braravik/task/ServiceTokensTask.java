/*
 * Creates a service token on the server. The Builder collects a required category, kind, mode and
 * status plus an optional label, token value and session key. build() checks the required ones and
 * copies everything into a new task, and step 0 sends them in a token-creation request submitted
 * as step 1. A successful reply is parsed with Gson into a service-tokens object that the three
 * getters read; before that, or if the request fails, they return null.
 */
package com.galsario.braravik.task;

import com.google.gson.JsonElement;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.NewTokenApi;
import com.galsario.braravik.json.BraravikServiceTokenJson;
import com.galsario.braravik.json.BraravikServiceTokensJson;
import com.galsario.braravik.json.BraravikTokenSupportSessionJson;
import com.galsario.braravik.response.BraravikResponse;

import java.util.List;

public class ServiceTokensTask extends RequestTask {

    private BraravikServiceTokensJson serviceTokens;
    /**
     * build() writes these fields once through the static setters, and only step 0 reads them.
     */
    private int mode;
    private int kind;
    private int status;
    private String label;
    private String tokenValue;
    private String sessionKey;
    private Integer category;


    private ServiceTokensTask(BraravikClient ctx) {
        super(ctx);
    }

    static void setCategory(ServiceTokensTask task, Integer category) {
        task.category = category;
    }

    static void setKind(ServiceTokensTask task, int kind) {
        task.kind = kind;
    }

    static void setMode(ServiceTokensTask task, int mode) {
        task.mode = mode;
    }

    static void setStatus(ServiceTokensTask task, int status) {
        task.status = status;
    }

    static void setSessionKey(ServiceTokensTask task, String sessionKey) {
        task.sessionKey = sessionKey;
    }

    static void setTokenValue(ServiceTokensTask task, String tokenValue) {
        task.tokenValue = tokenValue;
    }

    static void setLabel(ServiceTokensTask task, String label) {
        task.label = label;
    }

    /**
     * Each getter returns null until step 1 has parsed a successful reply.
     */
    public BraravikTokenSupportSessionJson getSupportSession() {
        if (serviceTokens != null) return serviceTokens.getSupportSession();
        else return null;
    }

    public BraravikServiceTokenJson getToken() {
        if (serviceTokens != null) return serviceTokens.getToken();
        else return null;
    }

    public List<BraravikServiceTokenJson> getTokens() {
        if (serviceTokens != null) return serviceTokens.getTokens();
        else return null;
    }

    public static class Builder {
        /**
         * The category is boxed so that null can mean unset; setCategory takes an int, so once it
         * is called the value can never be null again.
         */
        private Integer category;
        /**
         * -1 marks kind, mode and status as unset, so passing -1 to setKind, setMode or setStatus
         * counts as never calling it and build() throws.
         */
        private int kind = -1;
        private int mode = -1;
        private int status = -1;
        private String label;
        private String tokenValue;
        private String sessionKey;
        private BraravikClient context;

        public Builder(BraravikClient ctx) {
            context = ctx;
        }

        /**
         * The checks run in the order category, kind, mode, status, and the first missing one
         * names the exception; label, token value and session key may stay null. Each call builds
         * a new task from the current values.
         */
        public ServiceTokensTask build() {
            if (category == null) {
                throw new IllegalArgumentException("category is empty");
            }
            if (kind == -1) {
                throw new IllegalArgumentException("kind is empty");
            }
            if (mode == -1) {
                throw new IllegalArgumentException("mode is empty");
            }
            if (status == -1) {
                throw new IllegalArgumentException("status is empty");
            }
            ServiceTokensTask task = new ServiceTokensTask(context);

            task.setCategory(task, category);
            task.setKind(task, kind);
            task.setMode(task, mode);
            task.setStatus(task, status);
            task.setLabel(task, label);
            task.setTokenValue(task, tokenValue);
            task.setSessionKey(task, sessionKey);

            return task;
        }

        public Builder setCategory(int category) {
            this.category = category;
            return this;
        }

        public Builder setKind(int kind) {
            this.kind = kind;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
            return this;
        }

        public Builder setTokenValue(String tokenValue) {
            this.tokenValue = tokenValue;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                // label goes to setToken, tokenValue to setTeamCode and sessionKey to
                // setTargetDevUuid; keep this pairing when changing either side.
                submitRequest(1, new NewTokenApi.Builder(getContext())
                        .setCategory(category)
                        .setMode(mode)
                        .setKind(kind)
                        .setStatus(status)
                        .setToken(label)
                        .setTeamCode(tokenValue)
                        .setTargetDevUuid(sessionKey)
                        .build());
                break;
            case 1:
                // Server results are read only when code is 2.
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            JsonElement element = (JsonElement) response.getData();
                            // This replaces any previous result, and the getters read from this
                            // object.
                            serviceTokens = GsonHolder.getGson().fromJson(element, BraravikServiceTokensJson.class);
                            break;
                        // These results call sleep(2000L) and leave serviceTokens as it was; other
                        // results do nothing here.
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
                }
                break;

            default:
                break;
        }
        return super.onResult(step, request, code, response);
    }
}
