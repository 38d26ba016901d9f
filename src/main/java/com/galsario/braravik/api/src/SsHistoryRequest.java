/*
 * Describes a request for the history entries of one support session, with API code 103 and a
 * BraravikSSHistoryJson response type. The constructor is private, so callers create an
 * SsHistoryBuilder with the team and session ids, chain optional query setters and then call
 * getRequest.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikSSHistoryJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SsHistoryRequest extends BraravikApi {


    @Override
    public int getApiCode() {
        return 103;
    }

    @Override
    public Type getResponseType() {
        return BraravikSSHistoryJson.class;
    }

    @Override
    public String getEndpointName() {
        return "ss_history";
    }

    private SsHistoryRequest(BraravikClient braravikClient, int teamId, int supportSessionId) {
        super(braravikClient);

        // The int ids format through %s as plain toString text, so teamId 7 and supportSessionId
        // 42 give "teams/7/service_desk/support_sessions/42/histories".
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/histories", teamId, supportSessionId));
    }


    public static class SsHistoryBuilder {

        private SsHistoryRequest request;

        public SsHistoryBuilder(BraravikClient braravikClient, int teamId, int supportSessionId) {
            this.request = new SsHistoryRequest(braravikClient, teamId, supportSessionId);
        }

        public SsHistoryRequest getRequest() {
            return request;
        }

        public SsHistoryBuilder withEndTime(String endTime) {
            // Added without a null or empty check, unlike page and per_page_size below.
            request.addQueryParam("end_time", endTime);
            return this;
        }

        public SsHistoryBuilder withOrder(boolean order) {
            // true maps to "asc" and false to "desc".
            request.addQueryParam("order", order ? "asc" : "desc");
            return this;
        }

        public SsHistoryBuilder withPage(Integer page) {
            // A null page adds nothing; 2 is sent as "2".
            if (page != null) {
                request.addQueryParam("page", String.valueOf(page));
            }
            return this;
        }

        public SsHistoryBuilder withPerPageSize(Integer perPageSize) {
            if (perPageSize != null) {
                request.addQueryParam("per_page_size", String.valueOf(perPageSize));
            }
            return this;
        }

        public SsHistoryBuilder withStartTime(String startTime) {
            // Like end_time, it is always passed on as given.
            request.addQueryParam("start_time", startTime);
            return this;
        }
    }
}
