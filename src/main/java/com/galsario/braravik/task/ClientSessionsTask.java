/*
 * Fetches token and client-session information for one token. The Builder fixes a required token
 * plus an optional category, session id, client id and client name. Step 0 turns them into a
 * token-info request submitted as step 1, and a successful reply is parsed with Gson into a
 * service-tokens object that the getters read. Until a reply is parsed, every getter except
 * getTokenValue returns null. When the HTTP status is 200, mapResultCode rewrites four server
 * result codes into the RESULT_* constants of this class.
 */
package com.galsario.braravik.task;

import com.google.gson.JsonElement;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.TokenInfoApi;
import com.galsario.braravik.json.BraravikClientSessionsJson;
import com.galsario.braravik.json.BraravikServiceTokenJson;
import com.galsario.braravik.json.BraravikServiceTokensJson;
import com.galsario.braravik.response.BraravikResponse;

import app.util.UrlUtils;

import java.net.HttpURLConnection;
import java.util.List;

public class ClientSessionsTask extends RequestTask {

    /**
     * These are task-specific result values that mapResultCode returns in place of the base
     * mapping; that method shows which server code yields each one.
     */
    public static final int RESULT_NOT_FOUND = 30;
    public static final int RESULT_INVALID_SESSION = 31;
    public static final int RESULT_EXPIRED_SESSION = 32;
    public static final int RESULT_ALREADY_BOUND = 33;

    private String token;
    private String sessionId;
    private String clientId;
    private String clientName;
    private BraravikServiceTokensJson serviceTokens;
    private Integer category;

    /**
     * The nested Builder uses these static setters to fill the private fields, and they do no
     * validation.
     */
    static void setCategory(ClientSessionsTask task, Integer category) {
        task.category = category;
    }

    static void setSessionId(ClientSessionsTask task, String sessionId) {
        task.sessionId = sessionId;
    }

    static void setClientId(ClientSessionsTask task, String clientId) {
        task.clientId = clientId;
    }

    static void setClientName(ClientSessionsTask task, String clientName) {
        task.clientName = clientName;
    }

    static void setToken(ClientSessionsTask task, String token) {
        task.token = token;
    }

    public List<BraravikClientSessionsJson> getClientSessions() {
        if (serviceTokens != null) return serviceTokens.getClientSessions();
        else return null;
    }

    public String getTokenValue() {
        return token;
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
        private ClientSessionsTask task;

        /**
         * The task is created first and the token is checked afterwards; a token that
         * UrlUtils.isEmpty reports as empty throws IllegalArgumentException before it is stored.
         */
        public Builder(BraravikClient ctx, String token) {
            task = new ClientSessionsTask(ctx);
            if (UrlUtils.isEmpty(token)) {
                throw new IllegalArgumentException("token is null");
            }
            setToken(task, token);
        }

        /**
         * Each call returns the same instance, so setters called on the Builder after getTask
         * still change a task that was already handed out.
         */
        public ClientSessionsTask getTask() {
            return task;
        }

        public Builder setCategory(Integer category) {
            ClientSessionsTask.setCategory(task, category);
            return this;
        }

        public Builder setSessionId(String sessionId) {
            ClientSessionsTask.setSessionId(task, sessionId);
            return this;
        }

        public Builder setClientId(String clientId) {
            ClientSessionsTask.setClientId(task, clientId);
            return this;
        }

        public Builder setClientName(String clientName) {
            ClientSessionsTask.setClientName(task, clientName);
            return this;
        }
    }

    private ClientSessionsTask(BraravikClient ctx) {
        super(ctx);
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                // The optional filters are passed as given, so any left unset reach the request
                // builder as null; sessionId feeds setMultiSession, clientName feeds setTargetId
                // and clientId feeds setScheduleId.
                submitRequest(1, new TokenInfoApi.Builder(getContext(), token)
                        .setCategory(category)
                        .setMultiSession(sessionId)
                        .setTargetId(clientName)
                        .setScheduleId(clientId)
                        .build()

                );
                break;
            case 1:
                // The server result is examined only when code is 2; any other code goes straight
                // to the base handler.
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                        // 43409 is parsed like SUCCESS, so the getters can return data even though
                        // mapResultCode turns the same code into RESULT_ALREADY_BOUND.
                        case 43409:
                            JsonElement element = (JsonElement) response.getData();
                            serviceTokens = GsonHolder.getGson().fromJson(element, BraravikServiceTokensJson.class);
                            break;
                        case ResponseCodes.CONDITION_CONFLICT:
                        case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                        case 43416:
                            // These results call sleep(2000L) before the base handler runs; any
                            // other result does nothing here.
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

    @Override
    protected int mapResultCode(int httpCode, int code) {
        int result = super.mapResultCode(httpCode, code);
        // The overrides apply only on HTTP 200, and for any other status the base mapping is
        // returned unchanged. For example, httpCode 200 with code 43416 yields
        // RESULT_EXPIRED_SESSION (32), while httpCode 500 with the same code keeps whatever
        // super.mapResultCode gave.
        if (httpCode == HttpURLConnection.HTTP_OK) {
            switch(code) {
                case ResponseCodes.CONDITION_CONFLICT:
                    result = RESULT_INVALID_SESSION;
                    break;
                case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                    result = RESULT_NOT_FOUND;
                    break;
                case 43409:
                    result = RESULT_ALREADY_BOUND;
                    break;
                case 43416:
                    result = RESULT_EXPIRED_SESSION;
                    break;
                default:
                    break;
            }
        }
        return result;
    }
}
