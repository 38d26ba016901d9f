/*
 * Describes a POST that sets the unsolved events of a support session, sending a raw body labeled
 * as UTF-8 JSON instead of form fields. SetUnsolvedEventsBuilder fixes the path from the team and
 * support session IDs, setEvents places the caller's string as the whole body, and build returns
 * the same request. No getResponseType override appears, so BraravikApi's default applies.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

import java.util.Locale;

/**
 * Set the unsolved events of a support session (JSON body)
 *
 * [POST] teams/{team_id}/service_desk/support_sessions/{support_session_id}/unsolved_events
 */
public class SetUnsolvedEventsRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 129;
    }

    @Override
    public String getEndpointName() {
        return "ss_set_unsolved";
    }

    @Override
    public String getContentType() {
        // The body is declared as JSON here, but setEvents passes the string through unchanged, so
        // the caller must supply text that is already JSON.
        return "application/json;charset=utf-8";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }

    /**
     * @param client to send the api
     * @param teamId team id to access
     * @param supportSessionId support session id to query
     */
    private SetUnsolvedEventsRequest(BraravikClient client, String teamId,
                                     String supportSessionId) {
        super(client);
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/unsolved_events",
                teamId, supportSessionId));
    }

    public static class SetUnsolvedEventsBuilder {
        private SetUnsolvedEventsRequest request;

        public SetUnsolvedEventsBuilder(BraravikClient client, String teamId,
                                        String supportSessionId) {
            request = new SetUnsolvedEventsRequest(client, teamId, supportSessionId);
        }

        public SetUnsolvedEventsRequest build() {
            return request;
        }

        public SetUnsolvedEventsBuilder
        setEvents(String events) {
            request.setBody(events);
            return this;
        }
    }
}
