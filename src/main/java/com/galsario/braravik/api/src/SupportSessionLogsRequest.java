/*
 * Describes a request for the session logs of one support session, with API code 104. It is built
 * through SupportSessionLogsBuilder, which takes int team and session ids and adds optional query
 * parameters before getRequest hands out the request.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikSSSessionJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * The constructor is private, so requests go through SupportSessionLogsBuilder. The endpoint is
 * "ss_session" with a BraravikSSSessionJson response.
 */
public class SupportSessionLogsRequest extends BraravikApi {


    @Override
    public int getApiCode() {
        return 104;
    }

    @Override
    public Type getResponseType() {
        return BraravikSSSessionJson.class;
    }

    @Override
    public String getEndpointName() {
        return "ss_session";
    }

    private SupportSessionLogsRequest(BraravikClient braravikClient, int teamId, int supportSessionId) {
        super(braravikClient);

        // The int ids format through %s as decimal text: teamId 3 and supportSessionId 12 give
        // "teams/3/service_desk/support_sessions/12/session_logs".
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/session_logs", teamId, supportSessionId));
    }


    public static class SupportSessionLogsBuilder {

        /**
         * Created once by the builder constructor. Every with call changes this same object and
         * getRequest returns it, so later with calls also change a request that was already handed
         * out.
         */
        private SupportSessionLogsRequest request;

        public SupportSessionLogsBuilder(BraravikClient braravikClient, int teamId, int supportSessionId) {
            this.request = new SupportSessionLogsRequest(braravikClient, teamId, supportSessionId);
        }

        public SupportSessionLogsRequest getRequest() {
            return request;
        }

        public SupportSessionLogsBuilder withEndTime(String endTime) {
            // Passed to addQueryParam unchecked, even when null; page and per_page_size, by
            // contrast, skip null.
            request.addQueryParam("end_time", endTime);
            return this;
        }

        public SupportSessionLogsBuilder withOrder(boolean order) {
            // true sends "asc" and false sends "desc".
            request.addQueryParam("order", order ? "asc" : "desc");
            return this;
        }

        public SupportSessionLogsBuilder withPage(Integer page) {
            if (page != null) {
                request.addQueryParam("page", String.valueOf(page));
            }
            return this;
        }

        public SupportSessionLogsBuilder withPerPageSize(Integer perPageSize) {
            // A null size adds nothing; 20 is sent as "20".
            if (perPageSize != null) {
                request.addQueryParam("per_page_size", String.valueOf(perPageSize));
            }
            return this;
        }

        public SupportSessionLogsBuilder withStartTime(String startTime) {
            request.addQueryParam("start_time", startTime);
            return this;
        }
    }
}
