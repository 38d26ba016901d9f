/*
 * Describes a request for the file logs of one session within a support session, decoded as
 * BraravikSSSessionFileJson. There is no getHttpMethod override, so BraravikApi's default method
 * applies. SessionFileLogsBuilder creates the request with its path fixed from three integer IDs,
 * then adds time range, order and paging as query parameters before build returns it.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikSSSessionFileJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Session file log loader
 *
 * teams/{team_id}/service_desk/support_sessions/{support_session_id}/sessions/{session_id}/file_logs
 */
public class SessionFileLogsRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 107;
    }

    @Override
    public Type getResponseType() {
        return BraravikSSSessionFileJson.class;
    }

    @Override
    public String getEndpointName() {
        return "ss_session_file";
    }

    private SessionFileLogsRequest(BraravikClient client, int teamId, int supportSessionId, int sessionId) {
        super(client);
        // The IDs are ints, and %s formats them through toString, so the default locale adds no
        // digit grouping: team 12, support session 34 and session 5 give
        // teams/12/service_desk/support_sessions/34/sessions/5/file_logs.
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/sessions/%s/file_logs",
                teamId, supportSessionId, sessionId));
    }

    public static class SessionFileLogsBuilder {
        private SessionFileLogsRequest request;

        public SessionFileLogsBuilder(BraravikClient client, int teamId, int supportSessionId, int sessionId) {
            request = new SessionFileLogsRequest(client, teamId, supportSessionId, sessionId);
        }

        public SessionFileLogsRequest build() {
            return request;
        }

        public SessionFileLogsBuilder setEndTime(String endTime) {
            request.addQueryParam("end_time", endTime);
            return this;
        }

        public SessionFileLogsBuilder setOrder(boolean isAscending) {
            // true gives order=asc and false gives order=desc.
            request.addQueryParam("order", isAscending ? "asc" : "desc");
            return this;
        }

        public SessionFileLogsBuilder setPage(Integer page) {
            // A null page is skipped; page 3 is added as "3".
            if (page != null) {
                request.addQueryParam("page", String.valueOf(page));
            }
            return this;
        }

        public SessionFileLogsBuilder setPerPageSize(Integer perPageSize) {
            if (perPageSize != null) {
                request.addQueryParam("per_page_size", String.valueOf(perPageSize));
            }
            return this;
        }

        public SessionFileLogsBuilder setStartTime(String startTime) {
            request.addQueryParam("start_time", startTime);
            return this;
        }
    }
}
