/*
 * Describes a PUT that replaces the subject and notes of one session within a support session. The
 * public constructor fixes the path from three IDs and adds both form fields at once, so the
 * request needs no further setup; SessionNoteRequest2 uses the same path without a method
 * override.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

import java.util.Locale;

/**
 * Update the session note of the session specified
 *
 * [PUT] teams/{team_id}/service_desk/support_sessions/{support_session_id}/sessions/{session_id}/notes
 */
public class UpdateSessionNoteRequest extends BraravikApi {
    public UpdateSessionNoteRequest(BraravikClient client, String teamId, String supportSessionId,
                                    String sessionId, String subject, String notes) {
        super(client);
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/sessions/%s/notes",
                teamId, supportSessionId, sessionId));
        // Both fields are added with no null check, so whatever is passed, null included, goes to
        // addFormParam.
        addFormParam("subject", subject);
        addFormParam("notes", notes);
    }

    /**
     * There is no getResponseType override here, so BraravikApi's default applies.
     */
    @Override
    public int getApiCode() {
        return 106;
    }

    @Override
    public String getEndpointName() {
        return "ss_session_note_update";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }
}
