/*
 * Immutable arguments for a session job: a client, team id and session id on top of the
 * TimeInterval fields, built only through SessionWorkArgsBuilder. equals and hashCode cover
 * exactly these three fields plus the inherited part, so two args are equal only when client, ids
 * and interval all match, and equal args hash alike.
 */
package com.galsario.remote.servicedesk.work;

import annotations.FieldAnnotation;

import com.galsario.braravik.BraravikClient;
import com.galsario.remote.utils.work.TimeInterval;

import java.util.Objects;

public class SessionWorkArgs extends TimeInterval {

    public final BraravikClient braravikContext;
    public final int teamId;
    public final int sessionId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Delegates to TimeInterval first; a different interval alone makes the args unequal.
        if (!super.equals(o)) return false;
        SessionWorkArgs that = (SessionWorkArgs) o;
        if (teamId != that.teamId) return false;
        if (!Objects.equals(braravikContext, that.braravikContext)) return false;
        // Boxing one side compares the same as int equality.
        return Integer.valueOf(sessionId).equals(that.sessionId);

    }

    @Override
    public int hashCode() {
        // Fold with 31: with super hash h, a null client, teamId 3 and sessionId 5, the result is
        // ((h*31+0)*31+3)*31+5.
        int result = super.hashCode();
        result = 31 * result + (braravikContext != null ? braravikContext.hashCode() : 0);
        result = 31 * result + teamId;
        result = 31 * result + sessionId;
        return result;
    }

    @Override
    public String toString() {
        // Prints the inherited startMillis and endMillis under the labels initialDelay and
        // intervalDuration.
        return "arguments:{" +
                "teamId=" + teamId +
                ", sessionId='" + sessionId +
                ", initialDelay=" + startMillis +
                ", intervalDuration=" + endMillis +
                '}';
    }

    private SessionWorkArgs(SessionWorkArgsBuilder builder) {
        super(builder);
        this.braravikContext = builder.braravikContext;
        this.teamId = builder.teamId;
        this.sessionId = builder.sessionId;
    }

    public static final class SessionWorkArgsBuilder
            extends Builder<SessionWorkArgsBuilder, SessionWorkArgs> {
        private BraravikClient braravikContext;
        /**
         * Ids left unset build as 0.
         */
        private int teamId;
        private int sessionId;

        @Override
        @FieldAnnotation
        public SessionWorkArgs build() {
            return new SessionWorkArgs(this);
        }

        @Override
        @FieldAnnotation
        protected SessionWorkArgsBuilder self() {
            return this;
        }

        public SessionWorkArgsBuilder setBraravikContext(BraravikClient braravikContext) {
            this.braravikContext = braravikContext;
            return this;
        }

        public SessionWorkArgsBuilder setSessionId(int sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionWorkArgsBuilder setTeamId(int teamId) {
            this.teamId = teamId;
            return this;
        }
    }
}
