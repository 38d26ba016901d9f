/*
 * Describes a request for the chat of one session inside a team's support session, with API code
 * 108 and a BraravikSSSessionChatJson response type.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikSSSessionChatJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SessionChatRequest extends BraravikApi {



    @Override
    public int getApiCode() {
        return 108;
    }

    @Override
    public Type getResponseType() {
        return BraravikSSSessionChatJson.class;
    }

    @Override
    public String getEndpointName() {
        return "ss_session_chat";
    }


    public SessionChatRequest(BraravikClient braravikClient, String teamCode, String supportSessionId, String sessionId) {
        super(braravikClient);

        // The three ids nest in order: team "T1", support session "7" and session "3" give
        // "teams/T1/service_desk/support_sessions/7/sessions/3/chat".
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/sessions/%s/chat", teamCode, supportSessionId, sessionId));
    }
}
