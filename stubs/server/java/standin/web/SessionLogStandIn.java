/*
 * Stand-in for the web service's support-session log routes, joined to WebServicesStandIn: GET
 * teams/{t}/service_desk/support_sessions/{s}/log_token hands out a log token for the session, GET
 * {apiUrl}/api/log/v1/support_session_log?support_session_id={s} answers the session's log rows (for a caller
 * that shows a token of that session) and GET .../support_sessions/{s}/session_logs the same rows in the
 * session-log page's shape. The rows are what a run adds with add(...).
 */
package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SessionLogStandIn {
    private final Map<String, List<JsonObject>> logs = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    /** A log row of support session {@code session}, as the log service keeps it. */
    public synchronized void add(int session, long eventId, String log, String time) {
        JsonObject row = new JsonObject();
        row.addProperty("event_id", eventId);
        row.addProperty("log", log);
        row.addProperty("time", time);
        row.addProperty("support_session_log_id", UUID.randomUUID().toString());
        logs.computeIfAbsent(String.valueOf(session), s -> new ArrayList<>()).add(row);
    }

    /** The data of .../support_sessions/{s}/{log_token | session_logs}, or null for another route. */
    synchronized JsonObject serviceDesk(String method, String[] seg) {
        if (!method.equals("GET") || seg.length < 6) {
            return null;
        }
        JsonObject data = new JsonObject();
        if (seg[5].equals("log_token")) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, seg[4]);
            data.addProperty("access_token", token);
            data.addProperty("support_session_id", Integer.parseInt(seg[4]));
            data.addProperty("token_ttl", 3600);
            return data;
        }
        if (seg[5].equals("session_logs")) {
            data.add("session_logs", rows(seg[4]));
            return data;
        }
        return null;
    }

    /** The data of the log service's support_session_log, or null when the token is not one of the session. */
    synchronized JsonObject retrieve(String session, String auth) {
        boolean ok = false;
        for (Map.Entry<String, String> token : tokens.entrySet()) {
            ok |= auth != null && auth.contains(token.getKey()) && token.getValue().equals(session);
        }
        if (!ok) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("more_logs", false);
        data.add("support_session_logs", rows(session));
        return data;
    }

    private JsonArray rows(String session) {
        JsonArray rows = new JsonArray();
        logs.getOrDefault(session, new ArrayList<>()).forEach(rows::add);
        return rows;
    }
}
