package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikSSSessionNoteJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Session note loader
 *
 * teams/{team_id}/service_desk/support_sessions/{support_session_id}/sessions/{session_id}/notes
 */
public class SessionNoteRequest2 extends BraravikApi {
    /**
     * Public constructor with no builder. There is no getHttpMethod override, so BraravikApi's
     * default applies. UpdateSessionNoteRequest uses the same path with PUT.
     */
    public SessionNoteRequest2(BraravikClient client, String teamId, String supportSessionId, String sessionId) {
        super(client);
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/sessions/%s/notes", teamId, supportSessionId, sessionId));
    }

    @Override
    public int getApiCode() {
        return 105;
    }

    @Override
    public Type getResponseType() {
        return BraravikSSSessionNoteJson.class;
    }

    @Override
    public String getEndpointName() {
        return "ss_session_note";
    }
}
