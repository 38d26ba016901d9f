/*
 * Builds a GET for support session logs from the "support_session_log" sub-path, with API code
 * 2002. It uses the server URL plus "/api/log/v1/" as its base and authorizes with a session
 * access token. SessionLogRetrieveBuilder adds query filters one call at a time. It will not hand
 * out the request until a support session id has been set.
 */
package com.galsario.braravik.api.src;

import app.util.UrlUtils;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikSSLogListJson;

import java.lang.reflect.Type;

public class SessionLogRetrieveRequest extends BraravikApi {

    public static class SessionLogRetrieveBuilder {

        private SessionLogRetrieveRequest request;
        /**
         * Set only by withSupportSessionId, and checked by getRequest.
         */
        private boolean hasSupportSessionId;

        public SessionLogRetrieveBuilder(BraravikClient client, String sessionAccessToken) {
            this.request = new SessionLogRetrieveRequest(client, sessionAccessToken);
        }

        public SessionLogRetrieveRequest getRequest() {
            // Calling getRequest before withSupportSessionId throws IllegalArgumentException, even
            // though the request object already exists.
            if (!hasSupportSessionId) {
                throw new IllegalArgumentException("support_session_id is null");
            }
            return request;
        }

        public SessionLogRetrieveBuilder withEndTime(String endTime) {
            // A value that UrlUtils.isEmpty reports as empty adds no parameter, so the filter is
            // left out.
            if (!UrlUtils.isEmpty(endTime)) {
                request.addQueryParam("end_time", endTime);
            }
            return this;
        }

        public SessionLogRetrieveBuilder withMaxNumber(String maxNumber) {
            // Passed as text, e.g. "50", and skipped when UrlUtils.isEmpty reports it empty.
            if (!UrlUtils.isEmpty(maxNumber)) {
                request.addQueryParam("max_number", maxNumber);
            }
            return this;
        }

        public SessionLogRetrieveBuilder withOrder(boolean order) {
            // true sends order=asc and false sends order=desc; once this is called, the parameter
            // can't be left out.
            request.addQueryParam("order", order ? "asc" : "desc");
            return this;
        }

        public SessionLogRetrieveBuilder withStartTime(String startTime) {
            if (!UrlUtils.isEmpty(startTime)) {
                request.addQueryParam("start_time", startTime);
            }
            return this;
        }

        public SessionLogRetrieveBuilder withSupportSessionId(String supportSessionId) {
            // Unlike the other string setters there is no emptiness check, so an empty or null id
            // is still passed to addQueryParam and still sets the flag.
            request.addQueryParam("support_session_id", supportSessionId);
            hasSupportSessionId = true;
            return this;
        }

        public SessionLogRetrieveBuilder withTeamCode(String teamCode) {
            if (!UrlUtils.isEmpty(teamCode)) {
                request.addQueryParam("team_code", teamCode);
            }
            return this;
        }
    }

    public SessionLogRetrieveRequest(BraravikClient braravikClient, String sessionAccessToken) {
        super(braravikClient);

        setSubPath("support_session_log");
        setAccessToken(sessionAccessToken);
        setBaseUrl(braravikClient.getServerUrl() + "/api/log/v1/");
    }

    @Override
    public int getApiCode() {
        return 2002;
    }

    @Override
    public Type getResponseType() {
        return BraravikSSLogListJson.class;
    }

    @Override
    public String getEndpointName() {
        return "retrieve_ss_log";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.GET;
    }
}
