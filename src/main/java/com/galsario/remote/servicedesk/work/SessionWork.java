/*
 * Describes one scheduled unit of session work: a client context, a team id and an int session id
 * on top of TimeInterval's interval fields. The nested Builder collects the values, and build()
 * hands itself to the private constructor, where TimeInterval copies its part before the three
 * added fields. Equality and hashing fold the superclass result with those fields.
 */
package com.galsario.remote.servicedesk.work;

import annotations.FieldAnnotation;

import com.galsario.braravik.BraravikClient;
import com.galsario.remote.utils.work.TimeInterval;

import java.util.Objects;

public class SessionWork extends TimeInterval {
    public final BraravikClient braravikContext;

    public final int teamId;

    public final int sessionId;

    private SessionWork(Builder builder) {
        super(builder);
        braravikContext = builder.braravikContext;
        teamId = builder.teamId;
        sessionId = builder.sessionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, and super.equals then decides the interval part.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SessionWork that = (SessionWork) o;
        if (teamId != that.teamId) return false;
        if (!Objects.equals(braravikContext, that.braravikContext)) return false;
        // that.sessionId is boxed before the comparison, so this behaves as a plain int equality
        // check.
        return Integer.valueOf(sessionId).equals(that.sessionId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ((braravikContext != null) ? braravikContext.hashCode() : 0);
        result = 31 * result + teamId;
        // The int session id is added as is, and a null context contributes 0.
        result = 31 * result + (sessionId);
        return result;
    }

    @Override
    public String toString() {
        return "arguments:{" +
                "teamId=" + teamId +
                ", sessionId='" + sessionId +
                ", initialDelay=" + startMillis +
                ", intervalDuration=" + endMillis +
                '}';
    }

    static public final class Builder extends TimeInterval.Builder<Builder, SessionWork> {
        private BraravikClient braravikContext;

        private int teamId;
        private int sessionId;

        public Builder setBraravikContext(BraravikClient context) {
            this.braravikContext = context;
            return self();
        }

        public Builder setTeamId(int teamId) {
            this.teamId = teamId;
            return self();
        }

        public Builder setSessionId(int sessionId) {
            this.sessionId = sessionId;
            return self();
        }

        @Override
        @FieldAnnotation
        public SessionWork build() {
            return new SessionWork(this);
        }

        /**
         * self() returns this so that inherited setters chain with this Builder type.
         */
        @FieldAnnotation
        @Override
        protected Builder self() {
            return this;
        }
    }
}
