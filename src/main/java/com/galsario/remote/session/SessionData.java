/*
 * Process-wide singleton that keeps string values, boolean values and one note entry per session
 * id in plain hash maps. Updates create a new entry unless the stored one's id matches the session
 * id. Boolean values are keyed by the decimal text of a long id.
 */
package com.galsario.remote.session;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.session.note.NoteEntry;

public enum SessionData {
    INSTANCE;
    private final Logger logger = LoggerFactory.getLogger("ST-SessionData");

    private final HashMap<String, String> stringValues = new HashMap<>();
    private final HashMap<String, Boolean> boolValues = new HashMap<>();
    private final HashMap<Long, NoteEntry> sessions = new HashMap<>();

    public void updateEventId(long sessionId, long id) {
        logger.trace("sId:{}, id:{}", sessionId, id);

        NoteEntry entry = getSession(sessionId);
        if ((entry == null) || (entry.id != sessionId)) {
            entry = new NoteEntry(sessionId);
        }
        // Only the event id changes; the current title and body are passed back unchanged.
        entry.update(id,
                entry.getTitle(),
                entry.getBody());
        sessions.put(sessionId, entry);
    }

    public void clearSession(long sessionId) {
        logger.trace("");

        // Stores null instead of removing the key, so getSession returns null just as it does for
        // an unknown id.
        sessions.put(sessionId, null);
    }

    public String getString(String key) {
        return stringValues.get(key);
    }

    public boolean getBool(long id) {
        Boolean bool = boolValues.get(String.valueOf(id));
        // An id that was never stored yields false.
        return (bool != null)? bool.booleanValue() : false;
    }

    public NoteEntry getSession(long id) {
        logger.trace("sId:{}", id);
        return sessions.get(id);
    }

    public SessionData putString(String key, String value) {
        stringValues.put(key, value);
        // Returns the singleton so puts can be chained.
        return INSTANCE;
    }

    public SessionData putBool(long id, boolean value) {
        boolValues.put(String.valueOf(id), value);
        return INSTANCE;
    }

    public void updateEvent(long sessionId, long eventId, String title, String text) {
        logger.trace("sId:{}, id:{}", sessionId, eventId);

        NoteEntry entry = getSession(sessionId);
        if ((entry == null) || (entry.id != sessionId)) {
            entry = new NoteEntry(sessionId);
        }
        entry.update(eventId, title, text);
        sessions.put(sessionId, entry);
    }
}
