/*
 * Posts a note for a session to note_session as form parameters. The Builder seeds the device UUID
 * and the session id, and setNote and setSubject add the text. The request defines no response
 * type, and build returns the one request the Builder created.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class SessionNoteRequest extends BraravikApi {

    public static class Builder {
        private SessionNoteRequest request;

        public Builder(BraravikClient braravikClient, String sessionId) {
            request = new SessionNoteRequest(braravikClient);

            request.addFormParam("dev_uuid", braravikClient.getDeviceUuid());
            request.addFormParam("session_id", sessionId);
        }

        public SessionNoteRequest build() {
            return request;
        }

        public Builder setNote(String val) {
            // There is no null check here or in setSubject, so a null note or subject is passed on
            // to addFormParam as it is.
            request.addFormParam("note", val);
            return this;
        }

        public Builder setSubject(String val) {
            request.addFormParam("subject", val);
            return this;
        }
    }

    @Override
    public int getApiCode() {
        return 49;
    }

    @Override
    public String getEndpointName() {
        return "note_session";
    }
    
    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }

    private SessionNoteRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setSubPath("note_session");
    }
}
