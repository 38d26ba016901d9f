/*
 * Stand-in for the web service's support-session log routes, joined to WebServicesStandIn: GET
 * teams/{t}/service_desk/support_sessions/{s}/log_token hands out a log token for the session; GET
 * {serverUrl}/api/log/v1/support_session_log?support_session_id={s} answers the session's log rows in the asked
 * time range, order and number, and POST to it keeps the events sent as rows (each for a caller that shows a
 * token of that session); GET .../support_sessions/{s}/session_logs answers the rows in the session-log page's
 * shape. The rows are what a run adds with add(...) and what callers send; each row added is pushed as an
 * update_support_session_log event through the live-update service a run gives (live), to the connections
 * following that session's log.
 */
package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SessionLogStandIn {
    private final Map<String, List<JsonObject>> logs = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** The live-update service that tells of added rows, if a run gives one. */
    public volatile WebSocketStandIn live;

    /** A log row of support session {@code session}, as the log service keeps it. */
    public synchronized void add(int session, long eventId, String log, String time) {
        JsonObject row = new JsonObject();
        row.addProperty("event_id", eventId);
        row.addProperty("log", log);
        row.addProperty("time", time);
        row.addProperty("support_session_log_id", UUID.randomUUID().toString());
        logs.computeIfAbsent(String.valueOf(session), s -> new ArrayList<>()).add(row);
        if (live != null) {
            // the event names the session and the row; the app reads the row's time as the event's "logText"
            JsonObject event = new JsonObject();
            event.addProperty("support_session_id", session);
            event.add("support_session_log_id", row.get("support_session_log_id"));
            event.addProperty("logText", time);
            live.publish(WebSocketStandIn.SESSION_LOGS + session, "update_support_session_log", event);
        }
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

    /** The log rows of support session {@code session}, oldest first. */
    public synchronized List<JsonObject> of(int session) {
        return new ArrayList<>(logs.getOrDefault(String.valueOf(session), new ArrayList<>()));
    }

    /**
     * The data of the log service's POST support_session_log: each event of the body kept as a row of its
     * session, its XML made of the event's fields (who: s1, the object: d1, the text: s3); null when the token
     * is not one of the events' session.
     */
    synchronized JsonObject insert(String body, String auth) {
        JsonArray added = new JsonArray();
        for (JsonElement item : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("support_session_logs")) {
            JsonObject event = item.getAsJsonObject();
            String session = event.get("support_session_id").getAsString();
            if (!tokenOf(session, auth)) {
                return null;
            }
            String log = "<log>" + tag("s1", event, "subject_display_name") + tag("d1", event, "object_1")
                    + tag("s3", event, "info") + "</log>";
            add(Integer.parseInt(session), event.get("event_id").getAsLong(), log, event.get("time").getAsString());
            added.add(logs.get(session).get(logs.get(session).size() - 1));
        }
        JsonObject data = new JsonObject();
        data.addProperty("more_logs", false);
        data.add("support_session_logs", added);
        return data;
    }

    private static String tag(String tag, JsonObject event, String field) {
        String text = event.has(field) ? event.get(field).getAsString() : "";
        return text.isEmpty() ? "" : "<" + tag + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
    }

    private boolean tokenOf(String session, String auth) {
        boolean ok = false;
        for (Map.Entry<String, String> token : tokens.entrySet()) {
            ok |= auth != null && auth.contains(token.getKey()) && token.getValue().equals(session);
        }
        return ok;
    }

    /**
     * The data of the log service's GET support_session_log: the session's rows from start_time to end_time (both
     * kept, when given), newest first unless order is asc, at most max_number of them; null when the token is not
     * one of the session.
     */
    synchronized JsonObject retrieve(Map<String, String> query, String auth) {
        String session = query.get("support_session_id");
        if (!tokenOf(session, auth)) {
            return null;
        }
        String start = query.getOrDefault("start_time", "");
        String end = query.get("end_time");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : logs.getOrDefault(session, new ArrayList<>())) {
            String time = row.get("time").getAsString();
            if (time.compareTo(start) >= 0 && (end == null || time.compareTo(end) <= 0)) {
                found.add(row);
            }
        }
        found.sort(Comparator.comparing(row -> row.get("time").getAsString()));
        if (!"asc".equals(query.get("order"))) {
            Collections.reverse(found);
        }
        int max = query.containsKey("max_number") ? Integer.parseInt(query.get("max_number")) : found.size();
        JsonArray rows = new JsonArray();
        found.stream().limit(max).forEach(rows::add);
        JsonObject data = new JsonObject();
        data.addProperty("more_logs", found.size() > max);
        data.add("support_session_logs", rows);
        return data;
    }

    private JsonArray rows(String session) {
        JsonArray rows = new JsonArray();
        logs.getOrDefault(session, new ArrayList<>()).forEach(rows::add);
        return rows;
    }
}
