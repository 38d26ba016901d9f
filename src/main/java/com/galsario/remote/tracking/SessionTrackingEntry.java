/*
 * Base class for tracking records that carry a session id and a team identity; ConnectionEntry
 * extends it. validate enforces the team fields only after setTeamRequired(true). A missing
 * session id produces just a warning, and only when the constructor flag asks for one. toString
 * yields a fragment that starts with a comma, meant to be appended after a subclass's own pairs.
 */
package com.galsario.remote.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session tracking
 */
public class SessionTrackingEntry implements TrackingRecord {

    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    /**
     * Session id, path name: ssi
     */
    private String sessionId;

    /**
     * Team id, path name: tid
     */
    private Integer teamId;

    /**
     * Team type, path name: tt
     */
    private Integer teamType;


    /**
     * Fixed at construction; false suppresses the session-id warning entirely.
     */
    private final boolean sessionRequired;

    /**
     * Defaults to false, so team id and team type stay optional until setTeamRequired(true) is
     * called.
     */
    private boolean teamRequired;


    public SessionTrackingEntry(boolean sessionIdRequired) {
        this.sessionRequired = sessionIdRequired;
    }

    @Override
    public boolean validate() throws IllegalArgumentException {
        if (teamRequired) {
            if (null == teamId) {
                throw new IllegalArgumentException("TrackingEntry missing the team id");
            }

            if (null == teamType) {
                throw new IllegalArgumentException("TrackingEntry missing the team type");
            }
        }

        // Never fails validation: a required but missing session id is only logged.
        if (sessionRequired && null == sessionId)
        {
            logger.warn("TrackingEntry missing the session id");
        }


        return true;
    }

    public SessionTrackingEntry setTeamRequired(boolean required) {
        this.teamRequired = required;
        return this;
    }

    public SessionTrackingEntry setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public SessionTrackingEntry setTeamId(Integer teamId) {
        this.teamId = teamId;
        return this;
    }

    public SessionTrackingEntry setTeamType(Integer teamType) {
        this.teamType = teamType;
        return this;
    }

    @Override
    public String toString() {
        return ",ssi=" + TrackingUtils.valueToParam(sessionId) +
                ",tid=" + TrackingUtils.valueToParam(teamId) +
                ",tt=" + TrackingUtils.valueToParam(teamType);
    }
}
