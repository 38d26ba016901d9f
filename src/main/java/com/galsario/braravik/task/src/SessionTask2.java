/*
 * Attaches a note to a session, sending the client name as the subject and the client version as
 * the note. SessionBuilder creates the task through the private constructor, fills the fields
 * through the static setters and refuses to build when the session id is empty. With state 0,
 * onResult submits the request under state 1; a state-1 reply with httpCode 2 and one of the eight
 * listed error codes pauses the thread for 2000 ms. No reply data is stored.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SessionNoteRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;
import app.util.UrlUtils;

public class SessionTask2 extends RequestTask {
    private String clientName;
    private String clientVersion;
    private String sessionId;

    @Override
    protected boolean onResult(int state, BraravikApi api, int httpCode, BraravikResponse response) {
        if (state != 0) {
            if (state == 1 && httpCode == 2) {
                switch (response.getResult()) {
                    case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                    case ResponseCodes.EXPECTATION_FAILED:
                    case ResponseCodes.UNPROCESSABLE_ENTITY:
                    case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                    case ResponseCodes.ACCOUNT_FORBIDDEN:
                    case ResponseCodes.ACCOUNT_NOT_FOUND:
                    case ResponseCodes.DEVICE_NOT_FOUND:
                    // This list also includes EXTERNAL_RESOURCE_UNAVAILABLE, which PolicyTask's
                    // list does not.
                    case ResponseCodes.EXTERNAL_RESOURCE_UNAVAILABLE:
                        sleep(2000L);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // The name and version may still be null here, because the builder requires only the
            // session id; they reach the request setters as they are.
            submitRequest(1, new SessionNoteRequest.Builder(getBraravikClient(), this.sessionId).setSubject(this.clientName).setNote(this.clientVersion).build());
        }
        return super.onResult(state, api, httpCode, response);
    }

    public static class SessionBuilder {
        /**
         * Each builder owns one task, so build returns the same instance every time, and later
         * with-calls change a task that was already returned.
         */
        private SessionTask2 task;

        public SessionBuilder(BraravikClient braravikClient, String sessionId) {
            this.task = new SessionTask2(braravikClient);
            SessionTask2.setSessionId(this.task, sessionId);
        }

        public SessionBuilder withClientVersion(String clientVersion) {
            SessionTask2.setClientVersion(this.task, clientVersion);
            return this;
        }

        public SessionBuilder withClientName(String clientName) {
            SessionTask2.setClientName(this.task, clientName);
            return this;
        }

        public SessionTask2 build() {
            // The check runs in build, not in the constructor, so a rejected id is reported only
            // when build is called.
            if (!UrlUtils.isEmpty(SessionTask2.getSessionId(this.task))) {
                return this.task;
            }
            throw new IllegalArgumentException("request sessionId is null!");
        }
    }

    private SessionTask2(BraravikClient braravikClient) {
        super(braravikClient);
    }

    static String getSessionId(SessionTask2 sessionTask2) {
        return sessionTask2.sessionId;
    }

    static void setClientName(SessionTask2 sessionTask2, String clientName) {
        sessionTask2.clientName = clientName;
    }

    static void setClientVersion(SessionTask2 sessionTask2, String clientVersion) {
        sessionTask2.clientVersion = clientVersion;
    }

    static void setSessionId(SessionTask2 sessionTask2, String sessionId) {
        sessionTask2.sessionId = sessionId;
    }
}
