/*
 * Defines an authenticated request to session_asp whose reply is read as BraravikSessionASPJson.
 * Its Builder creates the request and adds the premium_tool form parameter.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikSessionASPJson;

import java.lang.reflect.Type;

public class SessionAspRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 131;
    }

    @Override
    public Type getResponseType() {
        return BraravikSessionASPJson.class;
    }

    @Override
    public String getEndpointName() {
        return "session_asp";
    }

    public SessionAspRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setPath("session_asp");
    }

    @Override
    public boolean requiresAuth() {
        return true;
    }

    public static class Builder {
        /**
         * Created once in the Builder's constructor and only changed through setPremiumTool.
         */
        private final SessionAspRequest request;

        public Builder(BraravikClient braravikClient) {
            request = new SessionAspRequest(braravikClient);
        }

        public Builder setPremiumTool(String dat) {
            // The value is passed as given, with no null or empty check.
            request.addFormParam("premium_tool", dat);
            return this;
        }
    }
}
