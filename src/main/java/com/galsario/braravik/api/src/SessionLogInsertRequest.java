/*
 * Builds a POST of a JSON log body to the "support_session_log" sub-path, with API code 2001. It
 * uses its own base URL, the server URL plus "/api/log/v1/", and hands the session access token to
 * setAccessToken. Callers can construct it directly or use SessionLogInsertBuilder, whose withBody
 * sets the raw body string.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikSSLogListJson;

import java.lang.reflect.Type;

public class SessionLogInsertRequest extends BraravikApi {

    public static class SessionLogInsertBuilder {

        private SessionLogInsertRequest request;

        public SessionLogInsertBuilder(BraravikClient client, String sessionAccessToken) {
            this.request = new SessionLogInsertRequest(client, sessionAccessToken);
        }

        public SessionLogInsertRequest getRequest() {
            return request;
        }

        public SessionLogInsertBuilder withBody(String body) {
            // The string goes to setBody with no encoding here, so the caller must supply JSON
            // that matches the declared content type.
            request.setBody(body);
            return this;
        }
    }

    public SessionLogInsertRequest(BraravikClient braravikClient, String sessionAccessToken) {
        super(braravikClient);

        setSubPath("support_session_log");
        setBaseUrl(braravikClient.getServerUrl() + "/api/log/v1/");
        setAccessToken(sessionAccessToken);
    }

    @Override
    public int getApiCode() {
        return 2001;
    }

    @Override
    public Type getResponseType() {
        return BraravikSSLogListJson.class;
    }

    @Override
    public String getEndpointName() {
        return "insert_ss_log";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }
}
